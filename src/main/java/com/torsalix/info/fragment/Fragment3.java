/*
 * Shows a pull-to-refresh list of news items for one category, inserting a date separator row
 * wherever the publish day changes and keeping a floating date header in step with the scroll
 * position. Each load runs as a chain of callbacks: the list request builds the tagged rows and
 * records the newest and oldest ids, a logged-in user's collected ids are fetched next, and the
 * likes request finally creates or refreshes the ListViewAdapter according to the action string
 * carried along. Load more fetches the page after lastInfoId and appends it to the same list,
 * while a Timer posts to the fragment's Handler every minute to count newer items and show a
 * banner that starts a refresh. The fields list, newerInfoId, olderInfoId and separateTimeTag are
 * shared between these callbacks, so each later step reads what an earlier one set.
 */
package com.torsalix.info.fragment;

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
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnScrollListener itself so onScroll can move the floating date header; loadLikes
 * registers it on the ListView each time it sets a new adapter.
 */
public class Fragment3 extends Fragment implements AbsListView.OnScrollListener {

    public static boolean isInitialized;
    private ListView listView;
    private ListViewAdapter listAdapter;
    private RecyclerViewAdapter recyclerAdapter;
    private RefreshLayout refreshLayout;
    /**
     * Static, so the id of the last item loaded belongs to the class rather than the instance;
     * loadMore sends it as since_id to fetch the page after it.
     */
    private static String lastInfoId;
    /**
     * Always starts from Config.initialSinceId, so both init and refresh fetch the first page
     * again instead of continuing from ids already loaded.
     */
    private String baseUrl = Config.liveListUrl + "&since_id=" + Config.initialSinceId + "&direction=" + Config.directionDown + "&category=" + Config.categoryPolicy;
    /**
     * Has no since_id; loadMore appends the current lastInfoId when it sends the request.
     */
    private static String loadMoreBaseUrl = Config.liveListUrl + "&direction=" + Config.directionDown + "&category=" + Config.categoryPolicy;
    /**
     * Floating date bar over the list, moved and relabelled by onScroll.
     */
    private View headerView = null;
    /**
     * True once onScroll has put the header back at its resting place and labelled it, so that
     * work is not redone on every scroll event until a separator pushes the header or the list
     * returns to its top.
     */
    private boolean floatingLayerStatus = false;
    /**
     * Rows for the adapter: news items plus date separator rows whose isTag is true. onScroll
     * indexes it with list view positions.
     */
    private List<InfoData> list;
    private List<Map<String, Object>> items = new ArrayList<>();
    private FragmentActivity activity;
    private List<Integer> collectionIds;
    private Handler handler = new Handler();
    private List<Like> likes;
    private LikeDataModel[] likeModels;
    /**
     * Ids of the first and last items of the first page; loadMore moves olderInfoId to its own
     * page's last item, so from and end span everything loaded. checkNewInfo asks for items newer
     * than newerInfoId.
     */
    private String newerInfoId;
    private String olderInfoId;
    private LinearLayout newInfoLayout;
    private TextView tv_info_number;
    private SharedPreferences preferences;
    private SpinKitView loadingView;
    private int lastVisibleItem;
    private Task task;
    private Timer timer;
    private String index;
    /**
     * Label of the last separator emitted; carrying it across pages stops a page that continues
     * the same day from repeating the separator.
     */
    private String separateTimeTag = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // An empty token in MyApp.token means no login. It decides which request chain
        // builds the adapter.
        preferences = activity.getSharedPreferences("loginToken", activity.MODE_PRIVATE);
        if (preferences != null) {
            MyApp.token = preferences.getString("token", "");
        }
        // likes is afterwards only cleared and refilled, never reassigned, while collectionIds is
        // replaced whenever a first page's collections arrive.
        collectionIds = new ArrayList<> ();
        likes = new ArrayList<> ();

    }

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout also holds the floating header, the new-items banner and the loading spinner
        // looked up below.
        View view = inflater.inflate(R.layout.activity_fragment1, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        headerView = view.findViewById(R.id.list_header);
        tv_info_number = (TextView) view.findViewById(R.id.tv_info_number);
        newInfoLayout = (LinearLayout) view.findViewById(R.id.tv_new_info);
        loadingView = (SpinKitView) view.findViewById(R.id.spin_kit);
        // Tapping the banner reloads the first page like a pull-down; loadLikes hides the banner
        // once the refresh has rebuilt the adapter.
        newInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInfos("refresh");
            }
        });

        recyclerAdapter = new RecyclerViewAdapter(activity.getApplication(), items);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The refresh animation closes after one second whatever the request does; the
                // list changes only when the callback chain reaches loadLikes.
                refreshlayout.finishRefresh(1000);
                loadInfos("refresh");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                refreshlayout.finishLoadMore(1000);
                loadMore();
            }
        });
        // Stays visible until the init chain reaches loadLikes, which hides it; if a request in
        // the chain fails, it stays up.
        loadingView.setVisibility(View.VISIBLE);

        loadInfos("init");
        // A view made again (the fragment detached and attached) stops the previous view's timer.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = new Task();
        // First check after 60000 ms, then one every 60000 ms.
        timer.schedule(task, 1000*60, 1000*60);
    }

    /**
     * action is "init" or "refresh". It is passed down to loadLikes, which uses it to choose how
     * the adapter is set up.
     */
    private void loadInfos(String action) {
        // Replaced before the request, so until the response arrives onScroll reads an empty list.
        list = new ArrayList<>();
        if(action.equals("refresh")){
            // Cleared so the first item of the fresh page always gets a separator, even when it
            // falls on the day last seen.
            separateTimeTag = "";
            }
        OkGo.<String>get(baseUrl)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        Info info = new Gson().fromJson(json, Info.class);
                        list = info.getData();
                        if (list != null && list.size() > 0) {
                            newerInfoId = list.get(0).getId();
                            olderInfoId = list.get(list.size() - 1).getId();
                            // With a token, loadCollections calls loadLikes when it finishes.
                            // Without one it returns at once, and the check below calls loadLikes
                            // directly instead, as it does for an empty page. Either way, exactly
                            // one path reaches the adapter.
                            loadCollections(true, action);
                        }
                        List<InfoData> listWithTags = new ArrayList<>();
                        // Example: two items from one day followed by one from the day before
                        // become tag, item, item, tag, item. lastInfoId ends as the id of the
                        // page's last item.
                        if (list != null) for (InfoData infoData : list) {
                            lastInfoId = infoData.id;
                            // The first ten characters of publish_time are taken as the date, so
                            // publish_time must have at least ten characters or substring throws.
                            Date date = DateUtil.parseDateOnly(infoData.publish_time.substring(0, 10));
                            String currentDate = DateUtil.formatChineseDate(date) + "  " + DateUtil.weekdayName(date);
                            if (!currentDate.equals(separateTimeTag)) {
                                InfoData newSeparateDateInfo = new InfoData();
                                newSeparateDateInfo.content = currentDate;
                                // publish_time repeats the label because onScroll reads a
                                // separator's publish_time to label the floating header.
                                newSeparateDateInfo.publish_time = currentDate;
                                newSeparateDateInfo.isTag = true;
                                listWithTags.add(newSeparateDateInfo);
                                separateTimeTag = currentDate;
                            }
                            listWithTags.add(infoData);
                        }
                        list = listWithTags;
                        if (MyApp.token == null || MyApp.token.equals("") || list.isEmpty()) {
                            loadLikes(action);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error", "错误异常" + response);
                    }

                });
    }

    /**
     * 上拉加载更多
     */
    private void loadMore() {
        // Requests the page after lastInfoId in the same direction and category as the first page.
        OkGo.<String>get(loadMoreBaseUrl + "&since_id=" + lastInfoId)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        Info info = new Gson().fromJson(json, Info.class);
                        List<InfoData> listWithTags = new ArrayList<>();
                        // Only olderInfoId moves, so the collection and like ranges keep
                        // newerInfoId from the first page and grow downward.
                        if (info.getData() != null && info.getData().size() > 0) {
                            olderInfoId = info.getData().get(info.getData().size() - 1).getId();
                            loadCollections(false, "load_more");
                        }

                        if (info.getData() != null) for (InfoData infoData : info.getData()) {
                            lastInfoId = infoData.id;
                            Date date = DateUtil.parseDateOnly(infoData.publish_time.substring(0, 10));
                            String currentDate = DateUtil.formatChineseDate(date) + "  " + DateUtil.weekdayName(date);
                            if (!currentDate.equals(separateTimeTag)) {
                                InfoData newSeparateDateInfo = new InfoData();
                                newSeparateDateInfo.content = currentDate;
                                newSeparateDateInfo.publish_time = currentDate;
                                newSeparateDateInfo.isTag = true;
                                listWithTags.add(newSeparateDateInfo);
                                separateTimeTag = currentDate;
                            }
                            listWithTags.add(infoData);
                        }

                        // Rows go onto the same list object that loadLikes passed to the adapter
                        // when the first page was shown.
                        for (InfoData infoData : listWithTags) {
                            list.add(infoData);
                        }
                        // With a token and a non-empty page, loadCollections calls loadLikes
                        // instead once its request ends.
                        if (MyApp.token == null || MyApp.token.equals("")) {
                            loadLikes("load_more");
                        }

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error", "错误异常" + response);
                    }
                });
    }

    /**
     * 点赞
     */
    private void loadLikes(String action) {
        // Sent without the Authorization header that loadCollections adds.
        final String loadUrl = Config.apiBaseUrl + Config.userLikePath;
        final HttpParams params = new HttpParams();
        // Same from/end/type parameters as the collection query. Only the first detail entry's
        // likes are read; the range covers every item loaded, so they replace those held.
        params.put("from", olderInfoId);
        params.put("end", newerInfoId);
        params.put("type", "1");
        OkGo.<String>get(loadUrl)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        LikeData likeData = new Gson().fromJson(json, LikeData.class);
                        likeModels = likeData.getDetail();
                        if (likeModels != null && likeModels.length > 0) {
                            Like[] model = likeModels[0].getLike();
                            // Cleared only when the response has detail entries; otherwise the
                            // likes held from an earlier load stay.
                            likes.clear();
                            for (int i = 0; i < model.length; i++) {
                                likes.add(model[i]);
                            }
                        }
                        // init and refresh build a new adapter over the new list; load_more
                        // notifies the existing one and builds one only if no first page has
                        // reached this point.
                        switch (action) {
                            case "init":
                                if (likes != null && likes.size() > 0) {
                                    listAdapter = new ListViewAdapter(activity.getApplicationContext(), list, MyApp.token, collectionIds, false, null, likes);
                                    listView.setAdapter(listAdapter);
                                    listAdapter.notifyDataSetChanged();
                                    listView.setOnScrollListener(Fragment3.this);
                                } else {
                                    // When no likes were loaded, the adapter still gets the list, so
                                    // likes that later pages load reach it.
                                    listAdapter = new ListViewAdapter(activity.getApplicationContext(), list, MyApp.token, collectionIds, false, null, likes);
                                    listView.setAdapter(listAdapter);
                                    listAdapter.notifyDataSetChanged();
                                    listView.setOnScrollListener(Fragment3.this);
                                }
                                // Hidden only on init; refresh and load more never show it.
                                loadingView.setVisibility(View.GONE);
                                break;
                            case "refresh":
                                listAdapter = new ListViewAdapter(activity.getApplicationContext(), list, MyApp.token, collectionIds, false, null, likes);
                                listView.setAdapter(listAdapter);
                                listAdapter.notifyDataSetChanged();
                                listView.setOnScrollListener(Fragment3.this);
                                // Hides the new-items banner once a refresh has been shown,
                                // whether it was started by pulling or by tapping the banner.
                                newInfoLayout.setVisibility(View.INVISIBLE);
                                break;
                            case "load_more":
                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                } else {
                                    listAdapter = new ListViewAdapter(activity.getApplicationContext(), list, MyApp.token, collectionIds, false, null, likes);
                                    listView.setAdapter(listAdapter);
                                }
                                break;
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error", "错误异常" + response);
                    }

                });

    }

    /**
     * 获取收藏数据
     *
     */
    public void loadCollections(final boolean firstPage, final String action) {
        // Queries the items the user collected between olderInfoId and newerInfoId, then hands
        // over to loadLikes with the same action when either a response or an error arrives.
        final String url = Config.apiBaseUrl + Config.collectionPath;
        final HttpParams params = new HttpParams();
        params.put("from", olderInfoId);
        params.put("end", newerInfoId);
        params.put("type", "1");
        String authorization = MyApp.token;
        // Without a token no request is made and loadLikes is not called from here; the callers
        // call it themselves in that case.
        if (authorization == null || authorization.equals("")) {
            return;
        }
        // HTTP Basic form with the token as user name and x as password; NO_WRAP keeps the Base64
        // value free of line breaks so it fits in one header.
        authorization += ":x";
        final String encodedAuth = new String(Base64.encode(authorization.getBytes(), Base64.NO_WRAP));
        OkGo.<String>get(url)
                .tag(this)
                .headers("Authorization", "Basic " + encodedAuth)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A non-200 reply leaves collectionIds as they were but still continues to
                        // loadLikes.
                        if (response.code() == 200) {
                            String json = response.body();
                            CollectuionData collectuionData = new Gson().fromJson(json, CollectuionData.class);
                            if (collectuionData.getDetail() != null && collectuionData.getDetail().length > 0) {
                                CollectuionList[] details = collectuionData.getDetail();
                                for (int i = 0; i < details.length; i++) {
                                    if (details[i].getType().toString().equals("1")) {
                                        // For a first page the ids replace
                                        // collectionIds. For load more they are appended. The ids
                                        // are read from the entry that has type "1".
                                        if (firstPage) {
                                            collectionIds = ToolUtil.toIntegerList(details[i].getCollection());
                                        } else {
                                            for (Integer collectionId : details[i].getCollection()) {
                                                collectionIds.add(collectionId);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        loadLikes(action);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error", "错误异常" + response);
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
        //计算并判断headerview的间隔
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1;
        // No rows are laid out yet, so there is nothing to measure.
        if (visibleItemCount == 0) {
            return;
        }
        final View selfView = view.getChildAt(0);
        final View nextView = view.getChildAt(1);
        // Both top rows are needed because the second decides whether a separator is about to push
        // the header.
        if (selfView == null || nextView == null || headerView == null) return;
        if (firstVisibleItem == 0 && selfView.getTop() == 0) {
            headerView.setVisibility(View.INVISIBLE);
            floatingLayerStatus = false;
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
        if (list.size() > 1) {
            for (; ; ) {
                // The last visible row is the end of the list, so there is no next row to test for
                // a separator. It can lie past the end while a refresh has put a shorter list here
                // than the adapter still shows.
                if (firstVisibleItem + 1 >= list.size())
                    return;
                // The row below the top one is a separator and has risen into the header's space.
                // Example: the top row's bottom at 30 and a next row 80 high give a top margin of
                // -50, so the header slides up 50 px as the next date arrives.
                if (list.get(firstVisibleItem + 1).isTag &&
                        selfView.getBottom() < nextView.getHeight()) {
                    ViewGroup.MarginLayoutParams headerViewLayout = new ViewGroup.MarginLayoutParams(headerView.getLayoutParams());
                    headerViewLayout.setMargins(headerViewLayout.leftMargin, selfView.getBottom() - nextView.getHeight(), headerViewLayout.rightMargin, selfView.getBottom());
                    FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(headerViewLayout);
                    headerView.setLayoutParams(lParams);
                    // Walks back from the top row to the nearest separator, whose publish_time
                    // holds the date label of the section in view.
                    while (firstVisibleItem >= 0) {
                        if (list.get(firstVisibleItem).isTag) {
                            TextView floatDateTextVew = (TextView) headerView.findViewById(R.id.float_textview);
                            floatDateTextVew.setText(list.get(firstVisibleItem).publish_time);
                            break;
                        }
                        firstVisibleItem--;
                    }
                    // Left false so the header is put back at its resting place once the separator
                    // has passed.
                    floatingLayerStatus = false;
                    return;
                } else if (!floatingLayerStatus) {
                    ViewGroup.MarginLayoutParams headerViewLayout = new ViewGroup.MarginLayoutParams(headerView.getLayoutParams());
                    // Back to a top margin of 0 while no separator is pushing it.
                    headerViewLayout.setMargins(headerViewLayout.leftMargin, 0, headerViewLayout.rightMargin, headerView.getHeight());
                    FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(headerViewLayout);
                    headerView.setLayoutParams(lParams);
                    while (firstVisibleItem >= 0) {
                        if (list.get(firstVisibleItem).isTag) {
                            TextView floatDateTextVew = (TextView) headerView.findViewById(R.id.float_textview);
                            floatDateTextVew.setText(list.get(firstVisibleItem).publish_time);
                            floatingLayerStatus = true;
                            break;
                        }
                        firstVisibleItem--;
                    }
                    return;
                }
                break;
            }
        }
    }

    /**
     * Asks for items newer than newerInfoId with directionUp and only shows how many there are;
     * the list itself changes only when a refresh runs.
     */
    private void checkNewInfo() {
        OkGo.<String>get(Config.liveListUrl + "&since_id=" + newerInfoId + "&direction=" + Config.directionUp + "&category=" + Config.categoryPolicy)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String json = response.body();
                        Info info = new Gson().fromJson(json, Info.class);
                        if (info.getData() != null && info.getData().size() > 0) {
                            newInfoLayout.setVisibility(View.VISIBLE);
                            // Counts up to 99 are shown exactly, for example 42 gives 有42条新快讯, and
                            // 100 or more show 99+.
                            if (info.getData().size() < 100) {
                                tv_info_number.setText("有" + info.getData().size() + "条新快讯");
                            } else {
                                tv_info_number.setText("有99+条新快讯");
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error", "错误异常" + response);
                    }

                });

    }

    /**
     * Runs on the Timer's own thread, so it posts checkNewInfo to handler, which was created on
     * the thread that constructed the fragment, and the view updates happen there.
     */
    public class Task extends TimerTask{
        @Override
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    checkNewInfo();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the once-a-minute checks for new items.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task!=null){
            task.cancel();
            task= null;
        }
    }

}
