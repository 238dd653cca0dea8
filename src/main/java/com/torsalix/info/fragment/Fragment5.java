/*
 * Shows a paged news list for the opinion category with date header rows and a floating date
 * label, and polls for newer items. Data moves through a chain of asynchronous requests: loadInfo
 * or loadMore fetch a page, loadCollections adds the user's collected ids when a token exists, and
 * loadLikes fetches like states and then builds or refreshes the list adapter. endId, fromId,
 * lastId and lastDate are shared between these calls and must be set by a page load before the
 * next request reads them. A timer posts checkNewInfo to the handler's thread once a minute, and a
 * new-items bar lets the user trigger a refresh.
 */
package com.torsalix.info.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.adapter.ListViewAdapter;
import com.torsalix.info.adapter.RecyclerViewAdapter;
import com.torsalix.info.base.MyApp;
import com.torsalix.info.model.CollectuionData;
import com.torsalix.info.model.CollectuionList;
import com.torsalix.info.model.Info;
import com.torsalix.info.model.InfoData;
import com.torsalix.info.model.Like;
import com.torsalix.info.model.LikeData;
import com.torsalix.info.model.LikeDataModel;
import com.torsalix.info.utils.DateUtil;
import com.torsalix.info.utils.ToolUtil;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment5 extends Fragment implements AbsListView.OnScrollListener {
    /**
     * Floating date label over the list; onScroll moves it and sets its text from the nearest date
     * tag row above the top visible row.
     */
    private View headerView = null;
    private TextView newInfoCount;
    /**
     * New-items bar: checkNewInfo shows it, a click refreshes the list, and a finished refresh
     * hides it again.
     */
    private LinearLayout newInfoLayout;
    private SpinKitView loadingView;
    /**
     * True once the label is placed at the top with its text set, so later scroll events skip the
     * re-layout until a date tag pushes the label or the list returns to the top.
     */
    private boolean headerPinned = false;
    private FragmentActivity activity;
    //列表视图
    private ListView listView;
    //刷新布局
    private RefreshLayout refreshLayout;
    //列表信息数据适配器
    private ListViewAdapter listAdapter;
    //列表数据适配器
    private RecyclerViewAdapter recyclerAdapter;
    //新闻列表
    private List<Map<String, Object>> dataMaps = new ArrayList<>();
    /**
     * Rows the adapter shows: news items with a date tag row inserted before each new day;
     * onScroll indexes it by list position.
     */
    private List<InfoData> infos;
    /**
     * Created with the fragment, so Task can post checkNewInfo from the timer thread back to this
     * handler's thread.
     */
    private Handler handler = new Handler();
    public static boolean isLoaded = false;
    /**
     * Id of the last item loaded; static, so every Fragment5 instance shares it, and loadMore uses
     * it as since_id for the next page.
     */
    private static String lastId;
    /**
     * loadMore appends since_id=lastId to this, so each further page follows the last item already
     * loaded.
     */
    private static String baseUrl = Config.liveListUrl + "&direction=" + Config.directionDown + "&category=" + Config.categoryOpinion;
    private SharedPreferences prefs;
    //收藏列表
    private List<Integer> collectionIds;
    private List<Like> likes;
    //列表第一条资讯的id
    private String endId;
    //列表最后一条资讯的id
    private String fromId;
    private int lastVisibleIndex;
    private LikeDataModel likeModels[];
    /**
     * Date tag of the last tag row added; kept across pages so a page that continues the same day
     * adds no second tag. Only a refresh clears it.
     */
    private String lastDate = "";
    private String unusedText;
    /**
     * Init and refresh both use this fixed start point, so a refresh reloads the list from the
     * start rather than adding only newer items.
     */
    private String initUrl = Config.liveListUrl + "&since_id=" + Config.initialSinceId + "&direction=" + Config.directionDown + "&category=" + Config.categoryOpinion;
    //定时器
    private Timer timer;
    //定时器任务
    private Task task;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = getActivity();
        //获取登录令牌
        prefs = activity.getSharedPreferences("loginToken", Context.MODE_PRIVATE);
        if (prefs != null) {
            // An empty string stands for "no token"; loadCollections and the load methods check
            // for it to skip the authorised collection request.
            MyApp.token = prefs.getString("token", "");
        }
        collectionIds = new ArrayList<Integer>();
        likes = new ArrayList<Like>();
    }

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment1, container, false);
        listView = view.findViewById(R.id.listview);
        headerView = view.findViewById(R.id.list_header);
        newInfoCount = view.findViewById(R.id.tv_info_number);
        newInfoLayout = view.findViewById(R.id.tv_new_info);
        loadingView = view.findViewById(R.id.spin_kit);
        // Clicking the new-items bar reloads from the start, the same as a pull-to-refresh.
        newInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInfo("refresh");
            }
        });

        recyclerAdapter = new RecyclerViewAdapter(activity.getApplication(), dataMaps);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // finishRefresh(1000) closes the pull indicator after 1000 ms without waiting for
                // the reply; the list updates whenever loadLikes completes.
                refreshlayout.finishRefresh(1000);
                loadInfo("refresh");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadMore(1000);
                loadMore();
            }
        });

        // The spinner stays visible until loadLikes handles the "init" action.
        loadingView.setVisibility(View.VISIBLE);
        loadInfo("init");
        // A view made again (the fragment detached and attached) stops the previous view's timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new Task();
        // The first check runs one minute after start, and later checks run every minute.
        timer.schedule(task, 1000 * 60, 1000 * 60);
    }

    /****
     * 根据不同需求加载数据
     * @param action 加载方式（init 或 refresh）
     */
    private void loadInfo(String action) {
        // A new list is used at once, so while the request is pending onScroll sees an empty list
        // and the old adapter keeps its own list.
        infos = new ArrayList<>();

        // Clearing lastDate makes the first item of the reloaded page get a date tag even when its
        // day matches the last tag shown.
        if (action.equals("refresh")) {
            lastDate = "";
        }
        OkGo.<String>get(initUrl).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String s = response.body();
                Gson gson = new Gson();
                // Any code other than 200 leaves the list as it was, and loadLikes is not called.
                if (response.code() == 200) {
                    Info info = gson.fromJson(s, Info.class);
                    infos = info.getData();
                    if (infos != null && infos.size() > 0) {
                        // endId is the first item and fromId the last item of this page; together
                        // they give the range that loadCollections and loadLikes send.
                        endId = infos.get(0).getId();
                        fromId = infos.get(infos.size() - 1).getId();
                        // With a token this call goes on to loadLikes; without one it returns at
                        // once and the branch below calls loadLikes instead, as it does for an
                        // empty page.
                        loadCollections(true, action);
                    }

                    List<InfoData> tempInfos = new ArrayList<>();
                    // Builds the rows day by day. For example, items A and B from one day and C
                    // from the next give [tag1, A, B, tag2, C]. Each tag row holds the label in
                    // both content and publish_time.
                    if (infos != null) for (InfoData item : infos) {
                        lastId = item.id;
                        // Only the first ten characters of publish_time are parsed as the date; a
                        // shorter string makes substring throw.
                        Date date = DateUtil.parseDateOnly(item.publish_time.substring(0, 10));
                        String week = DateUtil.weekdayName(date);
                        String dateString = DateUtil.formatChineseDate(date);
                        String dateTag = dateString + "  " + week;
                        if (!dateTag.equals(lastDate)) {
                            InfoData infoData = new InfoData();
                            infoData.content = dateTag;
                            infoData.publish_time = dateTag;
                            infoData.isTag = true;
                            tempInfos.add(infoData);
                            lastDate = dateTag;
                        }
                        tempInfos.add(item);
                    }
                    infos = tempInfos;
                    if (MyApp.token == null || MyApp.token.equals("") || infos.isEmpty()) {
                        //加载赞按钮状态
                        loadLikes(action);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e("error", "错误异常"+response);
            }
        });
    }

    /****
     * 加载更多资讯数据
     */
    private void loadMore() {
        // Fetches the page after lastId; the reply's items are tagged and appended to infos in
        // place, so the adapter that holds infos shows them after notifyDataSetChanged.
        OkGo.<String>get(baseUrl + "&since_id=" + lastId).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String s = response.body();
                Gson gson = new Gson();
                Info inf = gson.fromJson(s, Info.class);

                List<InfoData> tempInfos = new ArrayList<>();
                if (inf.getData() != null && inf.getData().size() > 0) {
                    // Only fromId moves; endId stays the first item of the first page, so the
                    // range sent covers every item loaded so far.
                    fromId = inf.getData().get(inf.getData().size() - 1).getId();
                    loadCollections(false, "load_more");
                }
                // Tags are checked against the lastDate of the previous page, so a page that
                // continues that day starts without a new tag.
                if (inf.getData() != null) for (InfoData item : inf.getData()) {
                    lastId = item.id;
                    Date date = DateUtil.parseDateOnly(item.publish_time.substring(0, 10));
                    String week = DateUtil.weekdayName(date);
                    String dateString = DateUtil.formatChineseDate(date);
                    String dateTag = dateString + "  " + week;
                    if (!dateTag.equals(lastDate)) {
                        InfoData infoData = new InfoData();
                        infoData.content = dateTag;
                        infoData.publish_time = dateTag;
                        infoData.isTag = true;
                        tempInfos.add(infoData);
                        lastDate = dateTag;
                    }
                    tempInfos.add(item);

                }
                for (InfoData item : tempInfos) {
                    infos.add(item);
                }
                // Without a token, likes are loaded at once; with a token, loadCollections goes on
                // to loadLikes.
                if (MyApp.token == null || MyApp.token.equals("")) {
                    //加载赞按钮状态
                    loadLikes("load_more");
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e("error", "错误异常"+response);
            }
        });
    }

    /**
     * Fetches like states for the fromId..endId range, then shows the list in the way given by
     * action ("init", "refresh" or "load_more"). Only likeModels[0] is read. The range covers
     * every item loaded, so its likes replace those held.
     */
    private void loadLikes(String action) {
        String url = Config.apiBaseUrl + Config.userLikePath;
        HttpParams params = new HttpParams();
        params.put("from", fromId);
        params.put("end", endId);
        params.put("type", "1");
        OkGo.<String>get(url).tag(this).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String s = response.body();
                Gson gson = new Gson();
                LikeData data = gson.fromJson(s, LikeData.class);
                likeModels = data.getDetail();

                // When the reply holds no models, the likes already held are kept unchanged.
                if (likeModels != null && likeModels.length > 0) {
                    //把一个数组添加到List中
                    Like[] likeArray = likeModels[0].getLike();
                    // The list is cleared and refilled rather than replaced, so an adapter that
                    // already holds this list sees the new likes after notifyDataSetChanged.
                    likes.clear();
                    for (int i = 0; i < likeArray.length; i++) {
                        likes.add(likeArray[i]);
                    }
                }
                // "init" and "refresh" build a new adapter because infos, and after a first page
                // collectionIds too, are new list objects; "load_more" has only changed those
                // lists in place.
                switch (action) {
                    case "init":
                        // On first load an empty likes list is passed to the adapter too, so likes
                        // that later pages load reach it.
                        if (likes != null && likes.size() > 0) {
                            listAdapter = new ListViewAdapter(activity.getApplicationContext(), infos, MyApp.token, collectionIds, false, null, likes);
                            listView.setAdapter(listAdapter);
                            listAdapter.notifyDataSetChanged();
                            listView.setOnScrollListener(Fragment5.this);
                        } else {
                            listAdapter = new ListViewAdapter(activity.getApplicationContext(), infos, MyApp.token, collectionIds, false, null, likes);
                            listView.setAdapter(listAdapter);
                            listAdapter.notifyDataSetChanged();
                            listView.setOnScrollListener(Fragment5.this);
                        }
                        loadingView.setVisibility(View.GONE);
                        break;
                    case "refresh":
                        listAdapter = new ListViewAdapter(activity.getApplicationContext(), infos, MyApp.token, collectionIds, false, null, likes);
                        listView.setAdapter(listAdapter);
                        listAdapter.notifyDataSetChanged();
                        listView.setOnScrollListener(Fragment5.this);
                        // Hides the new-items bar, because the list now includes the items it
                        // counted.
                        newInfoLayout.setVisibility(View.INVISIBLE);
                        break;
                    case "load_more":
                        // On load_more, infos was changed in place, so notifying the current
                        // adapter is enough; an adapter is built only when none exists yet.
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        } else {
                            listAdapter = new ListViewAdapter(activity.getApplicationContext(), infos, MyApp.token, collectionIds, false, null, likes);
                            listView.setAdapter(listAdapter);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e("error", "错误异常"+response);
            }
        });
    }

    /**
     * Loads collected ids for the fromId..endId range with Basic auth. It always goes on to
     * loadLikes, for non-200 replies and failed requests too. It returns without a request when
     * there is no token.
     */
    public void loadCollections(final boolean firstPage, final String action) {
        // The params are built before the token check, so without a token nothing is sent and no
        // callback runs.
        String url = Config.apiBaseUrl + Config.collectionPath;
        HttpParams params = new HttpParams();
        params.put("from", fromId);
        params.put("end", endId);
        params.put("type", "1");
        if (MyApp.token == null || MyApp.token.equals("")) {
            return;
        }
        // The token is the user name and "x" the password of the Basic credentials; NO_WRAP keeps
        // line breaks out of the header value.
        final String basicString = MyApp.token + ":x";
        String encode = new String(Base64.encode(basicString.getBytes(), Base64.NO_WRAP));

        OkGo.<String>get(url).tag(this).headers("Authorization", "Basic " + encode).params(params).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                if (response.code() == 200) {
                    String s = response.body();
                    Gson gson = new Gson();
                    CollectuionData data = gson.fromJson(s, CollectuionData.class);
                    if (data.getDetail() != null && data.getDetail().length > 0) {
                        CollectuionList[] models = data.getDetail();
                        for (int i = 0; i < models.length; i++) {
                            // Only entries of type "1" count, and the ids are read from that entry.
                            if (models[i].getType().toString().equals("1")) {
                                // A first page replaces the id list; later pages append to
                                // it.
                                if (firstPage) {
                                    // The new list comes from ToolUtil.toIntegerList; the adapter
                                    // gets it when loadLikes builds a new one for init or refresh.
                                    collectionIds = ToolUtil.toIntegerList(models[i].getCollection());
                                } else {
                                    for (Integer item : models[i].getCollection()) {
                                        collectionIds.add(item);
                                    }
                                }
                            }
                        }
                    }
                }
                //加载赞按钮状态
                loadLikes(action);
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e("error", "错误异常"+response);
                // Without the collected ids the list is still shown.
                loadLikes(action);
            }
        });
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The index of the last visible row: firstVisibleItem 3 with 5 visible rows gives 7.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;
        if (visibleItemCount == 0) return;
        View topChildView = view.getChildAt(0);
        View nextChildView = view.getChildAt(1);
        if (topChildView == null || nextChildView == null || headerView == null) {
            return;
        }
        // At the very top the first row is itself a date tag, so the floating label is hidden and
        // the next scroll will place it again.
        if (firstVisibleItem == 0 && topChildView.getTop() == 0) {
            headerView.setVisibility(View.INVISIBLE);
            headerPinned = false;
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
        int topChildPostion = firstVisibleItem;
        // When the top row is the last item there is no next row to check; this keeps
        // get(topChildPostion + 1) in range, also while a refresh has put a shorter list in infos
        // than the adapter still shows.
        if (infos.size() > 1 && topChildPostion + 1 >= infos.size()) return;
        // The next row is a date tag and is reaching the label: the label is pushed up by the
        // overlap. For example, a top row bottom of 20 and a next row height of 50 give a top
        // margin of -30, so the old date slides out as the new tag arrives.
        if (infos.size() > 1 && infos.get(topChildPostion + 1).isTag && (topChildView.getBottom() < nextChildView.getHeight())) {
            int dealtY = topChildView.getBottom() - nextChildView.getHeight();
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(headerView.getLayoutParams());
            layoutParams.setMargins(layoutParams.leftMargin,
                    dealtY, layoutParams.rightMargin,
                    topChildView.getBottom());
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(layoutParams);
            headerView.setLayoutParams(p);
            // Walks up from the top row to the nearest tag row, whose publish_time holds the date
            // label of the visible section.
            for (int i = topChildPostion; i >= 0; i--) {
                if (infos.get(i).isTag) {
                    TextView textView = headerView.findViewById(R.id.float_textview);
                    textView.setText(infos.get(i).publish_time);
                    break;
                }
            }
            // Set to false so that, once the push ends, the else branch puts the label back at top
            // margin 0.
            headerPinned = false;
        } else if (infos.size() > 1 && !headerPinned) {
            ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(headerView.getLayoutParams());
            layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin, headerView.getHeight());
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(layoutParams);
            headerView.setLayoutParams(p);
            for (int i = topChildPostion; i >= 0; i--) {
                if (infos.get(i).isTag) {
                    TextView textView = headerView.findViewById(R.id.float_textview);
                    textView.setText(infos.get(i).publish_time);
                    headerPinned = true;
                    break;
                }
            }
        }
    }

    /**
     * Asks for items newer than the first item shown and reports their count in the new-items bar;
     * the list itself is not changed.
     */
    private void checkNewInfo() {

        // since_id endId with direction directionUp asks for items newer than the newest one shown.
        String url = Config.liveListUrl + "&since_id=" + endId + "&direction=" + Config.directionUp + "&category=" + Config.categoryOpinion;
        OkGo.<String>get(url).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String s = response.body();
                Gson gson = new Gson();
                Info inf = gson.fromJson(s, Info.class);

                if (inf.getData() != null && inf.getData().size() > 0) {
                    newInfoLayout.setVisibility(View.VISIBLE);
                    // Counts up to 99 are shown as they are; a reply of 100 or more items shows
                    // 99+.
                    if (inf.getData().size() < 100) {
                        newInfoCount.setText("有" + inf.getData().size() + "条新快讯");
                    } else {
                        newInfoCount.setText("有99+条新快讯");
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                Log.e("error", "错误异常"+response);
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops the next runs, so checkNewInfo is not posted after the
        // fragment is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }
    /**
     * Runs on the timer's thread and posts checkNewInfo to the handler, so the request and view
     * updates start on the handler's thread.
     */
    public class Task extends TimerTask {
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    checkNewInfo();
                }
            });
        }
    }
}
