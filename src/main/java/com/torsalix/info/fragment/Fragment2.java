/*
 * Shows a pull-to-refresh list of news items for one market category, with a date tag row before
 * each day's items and a floating date header that follows the scroll position. Each load (init,
 * refresh or load_more) fetches a page and inserts tag rows into infoList. When a login token is
 * stored, it then fetches the user's collected IDs, and only after those arrive the likes for the
 * oldestId to newestId range; loadLikes finally binds or updates the ListViewAdapter. infoList,
 * collectionIds, likes, lastDateTag and the sinceId, oldestId and newestId cursors are state
 * carried between these callbacks and onScroll. A Timer polls once a minute for newer items and
 * shows a count banner; tapping the banner runs a refresh.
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

public class Fragment2 extends Fragment implements AbsListView.OnScrollListener {
    /**
     * Replaced by a first-page collection answer and appended to by load_more; a replacement only
     * reaches the screen once a new adapter is built with it.
     */
    private List<Integer> collectionIds;  //收藏的ID
    public static boolean enabled =false;
    private ListView listView;
    private ListViewAdapter listAdapter;
    private RecyclerViewAdapter recyclerAdapter;
    private View headerView = null;
    private LinearLayout newInfoLayout; // 新快讯提示栏
    private Timer refreshTimer;
    private Task refreshTask;
    /**
     * True once the floating header has been reset to a zero top margin and given its text, so
     * onScroll can skip that layout work until the list returns to the top or a tag row pushes the
     * header.
     */
    private boolean headerFloating = false;
    /**
     * Static, so every Fragment2 instance shares it; it holds the last item's id after each page
     * and is the cursor loadMore continues from.
     */
    private static String sinceId; //最后加载的快讯ID
    private RefreshLayout refreshLayout;
    private LikeDataModel[] likeDetails;  //点赞信息
    private SharedPreferences loginPrefs;
    private TextView newInfoCount;
    /**
     * Holds news rows and date tag rows (isTag) in display order; onScroll indexes it by list
     * position, so its positions must match the rows the adapter shows.
     */
    private List<InfoData> infoList; //快讯内容
    private FragmentActivity activity;

    private SpinKitView loadingView;
    private List<Like> likes; //点赞数据
    /**
     * newestId (the top item's id) is set only by init and refresh, while oldestId follows the
     * bottom item after each page; together they bound the collection and like queries.
     */
    private String oldestId;
    private String newestId;
    private List<Map<String, Object>> itemList = new ArrayList<Map<String, Object>>();
    private Handler handler = new Handler();
    /**
     * Text of the last tag row added; kept across pages so a load_more page that continues the
     * same day adds no second tag, and cleared on refresh.
     */
    private String lastDateTag = "";

    /**
     * Carries no since_id; loadMore appends one built from sinceId.
     */
    private static String baseListUrl = Config.liveListUrl + "&direction=" + Config.directionDown + "&category=" + Config.categoryMarket;

    private int lastVisiblePosition;

    private String baseUrl;
    /**
     * Always starts at Config.initialSinceId, so init and refresh both fetch the first page again
     * rather than only the newer items.
     */
    private String listUrl = Config.liveListUrl + "&since_id=" + Config.initialSinceId + "&direction=" + Config.directionDown + "&category=" + Config.categoryMarket;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // The token is read once per fragment creation; a missing key gives "", which the loading
        // code treats as logged out.
        loginPrefs = activity.getSharedPreferences("loginToken", activity.MODE_PRIVATE);
        if (loginPrefs != null) {
            MyApp.token = loginPrefs.getString("token", "");
        }
        // Both lists start empty so an adapter can be built before, or without, a login.
        collectionIds = new ArrayList<>();
        likes = new ArrayList<>();
    }


    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment1, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        headerView = view.findViewById(R.id.list_header);
        newInfoCount = (TextView) view.findViewById(R.id.tv_info_number);
        newInfoLayout = (LinearLayout) view.findViewById(R.id.tv_new_info);
        loadingView = (SpinKitView) view.findViewById(R.id.spin_kit);
        // Tapping the new-items banner reloads the first page; the refresh branch of loadLikes
        // hides the banner again.
        newInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInfo("refresh");
            }
        });
        recyclerAdapter = new RecyclerViewAdapter(activity.getApplication(), itemList);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The pull animation closes after 1000 ms whatever the request's outcome, so it
                // never waits for the network.
                refreshlayout.finishRefresh(1000);
                loadInfo("refresh");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Same for load-more: the footer closes after 1000 ms, and the appended rows
                // appear later through loadLikes.
                refreshlayout.finishLoadMore(1000);
                loadMore();
            }
        });
        // The spinner stays until the init branch of loadLikes hides it, so it stays visible if
        // any request in the chain fails.
        loadingView.setVisibility(View.VISIBLE);
        loadInfo("init");
        // The first check runs one minute after the view is ready, then once a minute. A view made
        // again (the fragment detached and attached) stops the previous view's timer.
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = new Timer();
        refreshTask = new Task();
        // 一分钟后开始，每分钟检查一次新快讯
        refreshTimer.schedule(refreshTask, 60000, 60000);
    }

    /*获取快速数据*/
    private void loadInfo(final String action) {
        // infoList gets a fresh list before the response arrives; the adapter keeps showing the
        // list it was given until loadLikes builds a new one.
        infoList = new ArrayList<>();
        // Clearing the tag makes the first item of the new page get a tag row again, even when it
        // is from the same day as the old top item.
        if (action.equals("refresh")) {
            lastDateTag = "";
        }
        OkGo.<String>get(listUrl)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String str = response.body();
                        //使用Gson解析
                        Gson gson = new Gson();
                        Info newsInfo = gson.fromJson(str, Info.class);
                        infoList = newsInfo.getData();

                        if (null != infoList && infoList.size() > 0) {
                            // Item 0 becomes newestId and the last item becomes oldestId, the
                            // range later sent to the collection and like endpoints.
                            newestId = infoList.get(0).getId();
                            oldestId = infoList.get(infoList.size() - 1).getId();
                            // The collection request is sent before infoList is replaced by the
                            // tagged list below; its answer arrives in a later callback, so the
                            // loadLikes it calls binds the tagged list.
                            loadCollections(true, action);  //刷新收藏的数据
                        }
                        //将时间字段转为标签日期
                        List<InfoData> infoListWithTags = new ArrayList<>();
                        if (infoList != null) for (InfoData info : infoList) {
                            // After the loop sinceId holds the last item's id.
                            sinceId = info.id;
                            // Only the first 10 characters of publish_time are parsed, so items
                            // are grouped by that date prefix and the rest of the field is
                            // ignored.
                            Date dateOnly = DateUtil.parseDateOnly(info.publish_time.substring(0, 10));
                            String publishDateTag = DateUtil.formatChineseDate(dateOnly) + "  " + DateUtil.weekdayName(dateOnly);
                            // A tag row is inserted whenever the day changes. For items A and B of
                            // one day and C of the next, the result is [tag, A, B, tag, C]. A tag
                            // row carries its text in both content and publish_time, and onScroll
                            // reads publish_time for the header.
                            if (!publishDateTag.equals(lastDateTag)) {
                                InfoData infoTag = new InfoData();
                                infoTag.content = publishDateTag;
                                infoTag.publish_time = publishDateTag;
                                infoTag.isTag = true;
                                infoListWithTags.add(infoTag);
                                lastDateTag = publishDateTag;
                            }
                            infoListWithTags.add(info);
                        }
                        infoList = infoListWithTags;
                        // Likes load here when there is no token, or for an empty response, which
                        // sends no collection request. Otherwise loadCollections calls loadLikes
                        // when it finishes, so each load reaches loadLikes by one path only.
                        if (MyApp.token == null || MyApp.token.equals("") || infoList.isEmpty()) {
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
        // Continues after sinceId in the down direction; an empty page runs no loop below, so
        // sinceId stays put and the next load-more asks from the same point.
        OkGo.<String>get(baseListUrl + "&since_id=" + sinceId)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String str = response.body();
                        //使用Gson解析
                        Gson gson = new Gson();
                        Info newsInfo = gson.fromJson(str, Info.class);

                        List<InfoData> infoListWithTags = new ArrayList<>();

                        if (null != newsInfo.getData() && newsInfo.getData().size() > 0) {
                            // Only oldestId moves while newestId stays at the top item, so the
                            // collection and like ranges widen to cover every loaded item.
                            oldestId = newsInfo.getData().get((newsInfo.getData().size()) - 1).getId();
                            // firstPage false makes loadCollections append to collectionIds
                            // instead of replacing it.
                            loadCollections(false, "load_more");  //加载更多收藏的数据
                        }

                        //将时间字段转为标签日期
                        if (null != newsInfo.getData()) for (InfoData info : newsInfo.getData()) {
                            sinceId = info.id;
                            Date dateOnly = DateUtil.parseDateOnly(info.publish_time.substring(0, 10));
                            String publishDateTag = DateUtil.formatChineseDate(dateOnly) + "  " + DateUtil.weekdayName(dateOnly);
                            // lastDateTag still holds the previous page's last tag, so a page that
                            // continues the same day starts without a tag row.
                            if (!publishDateTag.equals(lastDateTag)) {
                                InfoData infoTag = new InfoData();
                                infoTag.content = publishDateTag;
                                infoTag.publish_time = publishDateTag;
                                infoTag.isTag = true;
                                infoListWithTags.add(infoTag);
                                lastDateTag = publishDateTag;
                            }
                            infoListWithTags.add(info);
                        }
                        // Appended in place to infoList, which was passed to the current adapter
                        // when it was built; the load_more branch of loadLikes only calls
                        // notifyDataSetChanged.
                        for (InfoData info : infoListWithTags) {
                            infoList.add(info);
                        }
                        // 未登录时直接加载点赞数据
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

    /*获取点赞的数据*/
    private void loadLikes(final String action) {
        // Sends no Authorization header, unlike loadCollections, so it is requested for logged-out
        // users too; both requests use the same from, end and type parameters.
        String likesUrl = Config.apiBaseUrl + Config.userLikePath;
        HttpParams like = new HttpParams();
        like.put("from", oldestId);
        like.put("end", newestId);
        like.put("type", "1");
        OkGo.<String>get(likesUrl)
                .tag(this)
                .params(like)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String str = response.body();
                        //使用Gson解析
                        Gson gson = new Gson();
                        LikeData likeData = gson.fromJson(str, LikeData.class);
                        likeDetails = likeData.getDetail();
                        // The from/end range covers every item loaded, so the answer replaces the
                        // likes held.
                        if (null != likeDetails && likeDetails.length > 0) {
                            // Only the first detail entry's like array is read; a null or empty
                            // detail array leaves the previous likes in place.
                            Like[] details = likeDetails[0].getLike();
                            // The list object is cleared and refilled rather than replaced, so
                            // each branch below passes this same object to ListViewAdapter.
                            likes.clear();
                            for (int i = 0; i < details.length; i++) {

                                likes.add(details[i]);
                            }
                        }
                        // The action chooses how the list is shown. Init and refresh set a new
                        // adapter; load_more reuses the existing one when there is one.
                        switch (action) {
                            case "init":{
                                    // Both branches build the same adapter, so the presence of
                                    // likes does not change the init result.
                                    if (null != likes && likes.size() > 0) {
                                        listAdapter = new ListViewAdapter(activity.getApplicationContext(), infoList, MyApp.token, collectionIds, false, null, likes);
                                        listView.setAdapter(listAdapter);
                                        listAdapter.notifyDataSetChanged();
                                        // The scroll listener is set only here, after infoList has
                                        // been filled, so onScroll never runs against the list
                                        // before the first bind.
                                        listView.setOnScrollListener(Fragment2.this);
                                    } else {
                                        listAdapter = new ListViewAdapter(activity.getApplicationContext(), infoList, MyApp.token, collectionIds, false, null, likes);
                                        listView.setAdapter(listAdapter);
                                        listAdapter.notifyDataSetChanged();
                                        listView.setOnScrollListener(Fragment2.this);
                                    }
                                    loadingView.setVisibility(View.GONE);
                                    break;
                                }

                            case "load_more":{
                                // The else covers a load_more that finishes before any adapter has
                                // been set.
                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                } else {
                                    listAdapter = new ListViewAdapter(activity.getApplicationContext(), infoList, MyApp.token, collectionIds, false, null, likes);
                                    listView.setAdapter(listAdapter);
                                }
                                break;
                            }
                            case "refresh":{
                                // A new adapter is built because loadInfo gave infoList a new list
                                // object, and a first-page collection answer gives collectionIds a
                                // new one.
                                listAdapter = new ListViewAdapter(activity.getApplicationContext(), infoList, MyApp.token, collectionIds, false, null, likes);
                                listView.setAdapter(listAdapter);
                                listAdapter.notifyDataSetChanged();
                                listView.setOnScrollListener(Fragment2.this);
                                newInfoLayout.setVisibility(View.INVISIBLE);
                                break;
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

    /*获取收藏的数据*/
    public void loadCollections(final  boolean firstPage, final String action) {
        String collectionUrl = Config.apiBaseUrl + Config.collectionPath;
        HttpParams Collection = new HttpParams();
        Collection.put("from", oldestId);
        Collection.put("end", newestId);
        Collection.put("type", "1");
        // With no token nothing is sent and loadLikes is not called here; loadInfo and loadMore
        // then call loadLikes themselves.
        if (MyApp.token != null && !MyApp.token.equals("")) {
            // Basic 认证：token 作为用户名
            String basicAuth = MyApp.token + ":x";
            // For token T the header value is "Basic " plus Base64 of "T:x"; NO_WRAP keeps the
            // encoded text on one line without a trailing newline, as a header value needs.
            String authStr = new String(Base64.encode(basicAuth.getBytes(), Base64.NO_WRAP));
            OkGo.<String>get(collectionUrl)
                    .tag(this)
                    .headers("Authorization", "Basic" + " " + authStr)
                    .params(Collection)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // Any other status leaves collectionIds unchanged, but the chain still
                            // goes on to loadLikes below.
                            if (response.code() == 200) {
                                String str = response.body();
                                //使用Gson解析
                                Gson gson = new Gson();
                                CollectuionData collectionData = gson.fromJson(str, CollectuionData.class);
                                if (null != collectionData.getDetail() && collectionData.getDetail().length > 0) {
                                    CollectuionList[] detail = collectionData.getDetail();
                                    for (int i = 0; i < detail.length; i++) {
                                        String   type= detail[i].getType().toString();
                                        if (type.equals("1")) {
                                            // A first page replaces the whole list, dropping IDs
                                            // from earlier loads; later pages add to it without
                                            // removing duplicates.
                                            if (firstPage) {
                                                collectionIds = ToolUtil.toIntegerList(detail[i].getCollection());
                                            } else {
                                                for (Integer collection : detail[i].getCollection()) {
                                                    collectionIds.add(collection);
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
                            // Without the collected IDs the list is still shown.
                            loadLikes(action);
                        }
                    });
        }
    }

    /**
     * 监听listView滚动时item变化
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        lastVisiblePosition = firstVisibleItem + visibleItemCount - 1;

        // An empty list, or a call made while no rows are laid out, needs no header work.
        if (visibleItemCount == 0) {
            return;
        }
        View firstView = view.getChildAt(0);
        View secondView = view.getChildAt(1);
        // Two children are needed because the push test compares the first row's bottom with the
        // second row's height.
        if (null == secondView || null == firstView || null == headerView) {
            return;
        }
        // At the very top the first tag row is itself on screen, so the floating copy is hidden.
        // headerFloating is cleared so the header is laid out again once scrolling starts.
        if (firstVisibleItem == 0 && firstView.getTop() == 0) {
            headerView.setVisibility(View.INVISIBLE);
            headerFloating = false;
        } else {
            headerView.setVisibility(View.VISIBLE);
        }

        if (infoList.size() > 1) {
            // Stops before infoList.get(firstVisibleItem + 1) would go past the end, also while a
            // refresh has put a shorter list in infoList than the adapter still shows.
            if ((firstVisibleItem + 1) >= infoList.size()) return;
            // When the next row is a tag and the first row's bottom is above that tag row's
            // height, the incoming tag pushes the header up. For example, with a 60 px tag row and
            // the first row's bottom at 40 px, the top margin becomes -20, moving the header 20 px
            // up.
            if (infoList.get(firstVisibleItem + 1).isTag && firstView.getBottom() < secondView.getHeight()) {
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(headerView.getLayoutParams());
                lp.setMargins(lp.leftMargin, firstView.getBottom() - secondView.getHeight(), lp.rightMargin, firstView.getBottom());
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(lp);
                headerView.setLayoutParams(flp);
                // Walks back from the first visible row to the nearest tag row, so while it is
                // being pushed the header still shows the day that is partly in view.
                for (int i = firstVisibleItem; i >= 0; i--) {
                    if (infoList.get(i).isTag) {
                        TextView textView = (TextView) headerView.findViewById(R.id.float_textview);
                        textView.setText(infoList.get(i).publish_time);
                        break;
                    }
                }
                // Cleared so that once the push ends, the next call resets the margin to 0.
                headerFloating = false;
                return;
            }

            // The margin and text are reset only when not already floating, so new layout params
            // are not made on every scroll event.
            if (!headerFloating) {
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(headerView.getLayoutParams());
                lp.setMargins(lp.leftMargin, 0, lp.rightMargin, headerView.getHeight());
                FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(lp);
                headerView.setLayoutParams(flp);

                // If no tag row is found above, headerFloating stays false and the reset is tried
                // again on the next event.
                for (int i = firstVisibleItem; i >= 0; i--) {
                    if (infoList.get(i).isTag) {
                        TextView textView = (TextView) headerView.findViewById(R.id.float_textview);
                        textView.setText(infoList.get(i).publish_time);
                        headerFloating = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
    }

    /**
     * Runs on the Timer's own thread, so it only posts checkNewInfo to handler, which was created
     * along with the fragment; the request and the banner updates then run on that handler's
     * thread.
     */
    public class Task extends TimerTask {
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

    private void checkNewInfo() {
        // Asks in the directionUp direction from newestId, that is, for items newer than the top of the
        // list.
        String newUrl = Config.liveListUrl + "&since_id=" + newestId + "&direction=" + Config.directionUp + "&category=" + Config.categoryMarket;
        OkGo.<String>get(newUrl)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String str = response.body();
                        Gson gson = new Gson();
                        Info newsInfo = gson.fromJson(str, Info.class);
                        // A null or empty answer leaves the banner as it is; only the refresh
                        // branch of loadLikes hides it.
                        if (null != newsInfo.getData() && newsInfo.getData().size() > 0) {
                            newInfoLayout.setVisibility(View.VISIBLE);
                            // The count in the text is capped: 5 new items show 有5条新快讯, while 120
                            // show 有99+条新快讯.
                            if (newsInfo.getData().size() < 100) {
                                String infoSize = "有" + newsInfo.getData().size() + "条新快讯";
                                newInfoCount.setText(infoSize);
                            } else {
                                String infoSize = "有99+条新快讯";
                                newInfoCount.setText(infoSize);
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
        // Both the Timer and its task are cancelled and dropped, so no further checks are
        // scheduled after the fragment is destroyed.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
        }
    }
}
