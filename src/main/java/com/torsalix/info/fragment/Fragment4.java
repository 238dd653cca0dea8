/*
 * Shows a feed of event news items in a ListView. It inserts a date-and-weekday tag row before the
 * first item of each day and keeps a floating header that shows the current day while the list
 * scrolls. Each load (init, refresh or load more) runs a chain of requests: the item page, then
 * the user's collected ids when there is a login token, then the likes for the loaded id range.
 * Only the likes callback builds or updates the adapter. The oldestId, newestId, lastInfoId and
 * lastDateTag fields carry state between pages, and a Timer polls every minute for newer items,
 * showing a banner with their count.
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
import android.view.ViewGroup.MarginLayoutParams;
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
 * Serves as its own scroll listener for the floating date header; the listener is set only in the
 * likes callback, after an adapter exists.
 */
public class Fragment4 extends Fragment implements AbsListView.OnScrollListener {

    public static boolean pendingRefresh = false;
    /**
     * Base URL for later pages; loadMore appends since_id set to lastInfoId, the last item
     * received so far.
     */
    private static String loadMoreUrlBase = Config.liveListUrl + "&direction=" + Config.directionDown + "&category=" + Config.categoryEvent;

    private ListView listView;
    private View headerView = null;

    private String token;
    /**
     * Id of the last item of the latest page, sent as from in like and collection requests; with
     * newestId as end, the range spans every item loaded since the last init or refresh.
     */
    private String oldestId;
    /**
     * Rows backing the adapter, mixing real items and date tag rows (isTag true); loadInfo swaps
     * in a new list, while loadMore appends to the current one.
     */
    private List<InfoData> infoList;
    private List<Like> likes;
    private LikeDataModel[] likeDetails;
    /**
     * Id of the first item of the first page; only loadInfo sets it, and checkNewInfo polls from
     * it.
     */
    private String newestId;
    /**
     * Collected item ids handed to the adapter; a first page replaces the list object, and later
     * pages add to it.
     */
    private List<Integer> collectionIds;
    private ListViewAdapter listAdapter;
    private int lastVisibleIndex;
    private List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
    /**
     * True once the header rests at margin 0 with its label set, so later scroll events skip the
     * relayout until a tag pushes it or the list returns to the top.
     */
    private boolean headerPinned = false;
    private FragmentActivity activity;
    private SharedPreferences prefs;
    private RecyclerViewAdapter recyclerAdapter;
    private RefreshLayout refreshLayout;
    private Handler handler = new Handler();
    /**
     * Label of the last tag row added; kept across loadMore pages so a page continuing the same
     * day gets no extra tag, and cleared on refresh.
     */
    private String lastDateTag = "";
    /**
     * Static, so it is shared by every instance of this fragment and keeps its value after a view
     * is destroyed.
     */
    private static String lastInfoId;
    /**
     * Always starts from the fixed Config.initialSinceId, so init and refresh both fetch the same
     * first page.
     */
    private String listUrl = Config.liveListUrl + "&since_id=" + Config.initialSinceId + "&direction=" + Config.directionDown + "&category=" + Config.categoryEvent;

    private SpinKitView loadingView;  // 等待动画
    private LinearLayout newInfoLayout;
    private TextView newInfoCount;
    private Timer refreshTimer;
    private Task refreshTask;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();

        // A missing key gives an empty string; MyApp.token decides below whether collections are
        // requested with an Authorization header.
        prefs = activity.getSharedPreferences("loginToken", Context.MODE_PRIVATE);
        if (prefs != null) {
            MyApp.token = prefs.getString("token", "");
        }

        collectionIds = new ArrayList<>();
        likes = new ArrayList<>();
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment1, container, false);
        listView = view.findViewById(R.id.listview);

        //添加顶部header
        headerView = view.findViewById(R.id.list_header);
        newInfoCount = view.findViewById(R.id.tv_info_number);
        newInfoLayout = view.findViewById(R.id.tv_new_info);
        loadingView = view.findViewById(R.id.spin_kit);

        // The banner showing the count of new items reloads the first page when tapped; the
        // refresh branch of loadLikes hides it again.
        newInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInfo("refresh");
            }
        });


        recyclerAdapter = new RecyclerViewAdapter(activity.getApplication(), listItems);

        refreshLayout = view.findViewById(R.id.refreshLayout);


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 下拉刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The indicator closes after one second whatever the request does; the list itself
                // is rebuilt later by the likes callback.
                refreshLayout.finishRefresh(1000);

                loadInfo("refresh");
            }
        });
        // 上拉加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);

                loadMore();
            }
        });

        // Hidden only by the init branch of loadLikes, so it stays up if the page or likes request
        // fails.
        loadingView.setVisibility(View.VISIBLE);
        loadInfo("init");

        // A view made again (the fragment detached and attached) stops the previous view's timer.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        refreshTask = new Task();
        // First check after 60 s, then every 60 s; run executes on the Timer's thread and hands
        // the work to handler.
        refreshTimer.schedule(refreshTask, 60000, 60000);
    }

    /**********************
     * 获取快讯
     * @param action
     **********************/
    private void loadInfo(final String action) {

        // Reset before the request, so until the response arrives onScroll sees an empty list and
        // skips its header logic.
        infoList = new ArrayList<>();
        if (action.equals("refresh")) {
            // Cleared so the first item of the new page always gets a tag row; init relies on the
            // field's empty starting value.
            lastDateTag = "";
        }

        OkGo.<String>get(listUrl)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        Info info = new Gson().fromJson(result, Info.class);
                        infoList = info.getData();

                        // 获取加载到的快讯id范围
                        if (infoList != null && infoList.size() > 0) {
                            // Ids come from the raw page before tag rows are inserted, so they are
                            // real item ids: index 0 is the newest, the last the oldest.
                            newestId = infoList.get(0).getId();
                            oldestId = infoList.get(infoList.size()-1).getId();

                            // 获取快讯点赞及收藏，如已登录
                            loadCollections(true, action);
                        }

                        // 保存最老id值, 格式化时间，添加日期与星期标签
                        String dateTag;
                        // Builds the display list from the first ten characters of publish_time:
                        // two items on one day and one on the next give tag, item, item, tag,
                        // item.
                        List<InfoData> infos = new ArrayList<>();
                        if (infoList != null) for (InfoData item : infoList) {
                            // Ends as the id of the last item, which loadMore sends as since_id.
                            lastInfoId = item.id;
                            Date date = DateUtil.parseDateOnly(item.publish_time.substring(0, 10));
                            dateTag = DateUtil.formatChineseDate(date) + "  " + DateUtil.weekdayName(date);
                            if (!dateTag.equals(lastDateTag)) {
                                InfoData d = new InfoData();
                                d.content = dateTag;
                                d.publish_time = dateTag;
                                d.isTag = true;
                                infos.add(d);
                                lastDateTag = dateTag;
                            }
                            infos.add(item);
                        }
                        // Assigned before the collection and likes callbacks can run, so the
                        // adapter later built in loadLikes receives the tagged list.
                        infoList = infos;

                        // Without a token, loadCollections sends nothing, so likes are fetched
                        // here instead. An empty page sends no collection request either.
                        if (MyApp.token == null || MyApp.token.equals("") || infoList.isEmpty()) {
                            //获取快讯点赞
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

    private void loadMore() {

        // Continues after lastInfoId, the last item of the previous page.
        OkGo.<String>get(loadMoreUrlBase + "&since_id=" + lastInfoId)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        Info info = new Gson().fromJson(result, Info.class);
                        List<InfoData> appendInfo = new ArrayList<>();

                        // 获取加载到的快讯id范围
                        if (info.getData() != null && info.getData().size() > 0) {
                            // Only oldestId moves and newestId stays, so the like and collection
                            // range widens to span every loaded item.
                            oldestId = info.getData().get(info.getData().size() - 1).getId();

                            // 获取快讯点赞及收藏，如已登录
                            loadCollections(false, "load_more");
                        }

                        // 保存最老id值, 格式化时间，添加日期与星期标签
                        String dateTag;
                        // Same tagging as loadInfo, but lastDateTag is kept, so a page that starts
                        // on the same day the previous page ended gets no tag row.
                        if (info.getData() != null) for (InfoData item : info.getData()) {
                            lastInfoId = item.id;
                            Date date = DateUtil.parseDateOnly(item.publish_time.substring(0, 10));
                            dateTag = DateUtil.formatChineseDate(date) + "  " + DateUtil.weekdayName(date);
                            if (!dateTag.equals(lastDateTag)) {
                                InfoData d = new InfoData();
                                d.content = dateTag;
                                d.publish_time = dateTag;
                                d.isTag = true;
                                appendInfo.add(d);
                                lastDateTag = dateTag;
                            }
                            appendInfo.add(item);
                        }
                        for (InfoData item : appendInfo) {
                            // Appended into the list object that loadInfo last stored, which the
                            // latest init or refresh gave the adapter, so load_more in loadLikes
                            // only calls notifyDataSetChanged.
                            infoList.add(item);
                        }

                        // Unlike loadInfo, an empty page with a token sends neither request, so
                        // the list is left as it was.
                        if (MyApp.token == null || MyApp.token.equals("")) {
                            //获取快讯点赞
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

    /*获取快讯点赞*/
    private void loadLikes(final String action) {
        // No Authorization header is sent here; the request names only the id range and type 1.
        String newUrl = Config.apiBaseUrl + Config.userLikePath;
        HttpParams params = new HttpParams();
        // from is the oldest and end the newest loaded id; both are still null if no page has yet
        // had items.
        params.put("from", oldestId, new boolean[0]);
        params.put("end", newestId, new boolean[0]);
        params.put("type", "1", new boolean[0]);
        OkGo.<String>get(newUrl)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        LikeData likeData = new Gson().fromJson(result, LikeData.class);
                        likeDetails = likeData.getDetail();

                        // Only the first detail entry is read. The range covers every item loaded,
                        // so its likes replace those held.
                        if (likeDetails != null && likeDetails.length > 0) {
                            Like[] arr = likeDetails[0].getLike();
                            likes.clear();
                            for (int i=0; i<arr.length; i++) {
                                likes.add(arr[i]);
                            }
                        }

                        // Only this callback installs or updates the adapter, so the list appears
                        // once likes arrive; a failed likes request leaves the previous list, or
                        // on init an empty view with the spinner.
                        switch (action) {
                            case "init":
                                // On first load an empty likes list is passed to the adapter too,
                                // so likes that later pages load reach it.
                                if (likes != null && likes.size()>0) {
                                    listAdapter = new ListViewAdapter(activity.getApplicationContext(), infoList, MyApp.token, collectionIds, false, null, likes);
                                    listView.setAdapter(listAdapter);
                                    listAdapter.notifyDataSetChanged();
                                    listView.setOnScrollListener(Fragment4.this);
                                } else {
                                    listAdapter = new ListViewAdapter(activity.getApplicationContext(), infoList, MyApp.token, collectionIds, false, null, likes);
                                    listView.setAdapter(listAdapter);
                                    listAdapter.notifyDataSetChanged();
                                    listView.setOnScrollListener(Fragment4.this);
                                }

                                loadingView.setVisibility(View.GONE);

                                break;
                            case "refresh":
                                // Each refresh builds a fresh adapter over the new infoList, then
                                // hides the new-items banner.
                                listAdapter = new ListViewAdapter(activity.getApplicationContext(), infoList, MyApp.token, collectionIds, false, null, likes);
                                listView.setAdapter(listAdapter);
                                listAdapter.notifyDataSetChanged();
                                listView.setOnScrollListener(Fragment4.this);

                                newInfoLayout.setVisibility(View.INVISIBLE);
                                break;
                            case "load_more":
                                // With no adapter yet, as when the init likes request failed, one
                                // is created from the current list.
                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                } else {
                                    listAdapter = new ListViewAdapter(activity.getApplicationContext(), infoList, MyApp.token, collectionIds, false, null, likes);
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

    //获取收藏文章
    public void loadCollections(final boolean firstPage, final String action) {
        String newUrl = Config.apiBaseUrl + Config.collectionPath;
        HttpParams params = new HttpParams();
        params.put("from", oldestId, new boolean[0]);
        params.put("end", newestId, new boolean[0]);
        params.put("type", "1", new boolean[0]);

        // Without a token nothing is sent, and the callers call loadLikes themselves.
        if (MyApp.token != null && !MyApp.token.equals("")) {
            // Basic auth with the token as user name and x as password: a token abc is sent as the
            // Base64 of abc:x; NO_WRAP keeps the header value on one line.
            String basicAuth = MyApp.token + ":x";
            String auth = new String(Base64.encode(basicAuth.getBytes(), Base64.NO_WRAP));
            OkGo.<String>get(newUrl)
                    .tag(this)
                    .headers("Authorization", "Basic " + auth)
                    .params(params)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // A non-200 reply keeps the current ids but still continues to
                            // loadLikes.
                            if (response.code() == 200) {
                                String result = response.body();
                                CollectuionData collectuionData = new Gson().fromJson(result, CollectuionData.class);
                                if(collectuionData.getDetail() != null && collectuionData.getDetail().length > 0) {
                                    CollectuionList[] details = collectuionData.getDetail();
                                    for (int i=0; i<details.length; i++) {
                                        // Only entries of type 1 are read, matching the type sent
                                        // in the request.
                                        if (details[i].getType().toString().equals("1")) {
                                            if (firstPage) {
                                                // A first page replaces the ids with a new list,
                                                // which the adapter built next in loadLikes
                                                // receives.
                                                collectionIds = ToolUtil.toIntegerList(details[i].getCollection());
                                            } else {
                                                // 加载更多数据时(列表滚动)
                                                for (int j : details[i].getCollection()) {
                                                    collectionIds.add(j);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            //获取快讯点赞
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
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

        if (visibleItemCount == 0) {
            return;
        }

        View firstView = view.getChildAt(0);
        View secondView = view.getChildAt(1);
        // The push effect compares the first two rows, so fewer than two laid-out children leave
        // the header as it is.
        if (firstView == null || secondView == null || headerView == null) {
            return;
        }

        // At the very top the first tag row is itself on screen, so the floating header is hidden
        // and headerPinned cleared for the next scroll.
        if (firstVisibleItem == 0 && firstView.getTop() == 0) {
            headerView.setVisibility(View.INVISIBLE);
            headerPinned = false;
        } else {
            headerView.setVisibility(View.VISIBLE);
        }

        if (infoList.size() > 1) {
            // Stops before indexing past the end when the last row is at the top, or a refresh has
            // put a shorter list in infoList than the adapter still shows.
            if (firstVisibleItem+1 >= infoList.size()) return;
            // The next row is a tag whose top has reached the header, so it pushes the header up:
            // a first-row bottom of 30 and second-row height of 80 give a top margin of -50,
            // moving the header 50 px up.
            if (infoList.get(firstVisibleItem+1).isTag && firstView.getBottom() < secondView.getHeight()) {
                MarginLayoutParams mlp = new MarginLayoutParams(headerView.getLayoutParams());
                mlp.setMargins(mlp.leftMargin, firstView.getBottom() - secondView.getHeight(), mlp.rightMargin, firstView.getBottom());
                FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(mlp);
                headerView.setLayoutParams(llp);

                // The label comes from the nearest tag at or above the first visible row, with the
                // list position used directly as the infoList index.
                for (int i=firstVisibleItem; i>=0; i--) {
                    if (infoList.get(i).isTag) {
                        TextView tag = headerView.findViewById(R.id.float_textview);
                        tag.setText(infoList.get(i).publish_time);
                        break;
                    }
                }

                // Cleared so the header is reset to margin 0 once the push ends.
                headerPinned = false;
            } else {
                // Relayout and label change happen once per resting period, not on each scroll
                // event.
                if (!headerPinned) {
                    MarginLayoutParams mlp = new MarginLayoutParams(headerView.getLayoutParams());
                    mlp.setMargins(mlp.leftMargin, 0, mlp.rightMargin, headerView.getHeight());
                    FrameLayout.LayoutParams llp = new FrameLayout.LayoutParams(mlp);
                    headerView.setLayoutParams(llp);
                    for (int i=firstVisibleItem; i>=0; i--) {
                        if (infoList.get(i).isTag) {
                            TextView tag = headerView.findViewById(R.id.float_textview);
                            tag.setText(infoList.get(i).publish_time);
                            headerPinned = true;
                            break;
                        }
                    }

                }
            }
        }


    }

    /**
     * Required by OnScrollListener; changes of scroll state need no handling.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    private void checkNewInfo() {
        // Uses directionUp from newestId, the newest item of the last init or refresh; the banner
        // shows how many items this returns.
        String up_url = Config.liveListUrl + "&since_id=" + newestId + "&direction=" + Config.directionUp + "&category=" + Config.categoryEvent;
        OkGo.<String>get(up_url)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        Info info = new Gson().fromJson(result, Info.class);
                        if (info.getData() != null && info.getData().size() > 0) {
                            newInfoLayout.setVisibility(View.VISIBLE);
                            // Up to 99 items are shown exactly, 100 or more as 99+; an empty
                            // result leaves the banner as it was.
                            if (info.getData().size() < 100) {
                                newInfoCount.setText("有" + info.getData().size() + "条新快讯");
                            } else {
                                newInfoCount.setText("有99+条新快讯");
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Timer.cancel drops the scheduled task, so no further checks are scheduled once the
        // fragment is destroyed.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }


    // 计时器任务
    public class Task extends TimerTask {
        /**
         * Runs on the Timer's own thread; posting to handler moves checkNewInfo, whose callback
         * updates views, onto the handler's Looper thread.
         */
        public  void  run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    checkNewInfo();
                }
            });
        }
    }
}
