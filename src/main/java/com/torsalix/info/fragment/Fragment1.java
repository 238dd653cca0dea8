/*
 * Shows a paged feed list in which rows are grouped under date-tag rows, with a floating header
 * that shows the date of the group at the top of the screen. Each load is a chain of asynchronous
 * requests: the list page first, then the user's collected ids when a login token is present, then
 * the likes. Only the likes response builds or refreshes the adapter. Pull-to-refresh and tapping
 * the new-items bar reload the first page, and pulling up appends the page that follows latestId.
 * A timer checks for newer items every minute and shows their count in the bar.
 */
package com.torsalix.info.fragment;

import android.content.Context;
import android.content.Intent;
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
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Fragment1 extends Fragment implements AbsListView.OnScrollListener {
    public static final String ACTION_INIT = "com.info.fragment.init";

    /**
     * Detail entries from the last likes response; only the first entry is read.
     */
    private LikeDataModel[] likeModels;
    /**
     * Rows that back the list: feed items mixed with date-tag rows whose isTag is true and whose
     * publish_time holds the formatted date. loadInfos replaces this list with a new object, while
     * loadMore appends to it in place.
     */
    private List<InfoData> infoList;
    /**
     * One list object for the whole fragment, cleared and refilled by loadLikes and passed to
     * every adapter built here.
     */
    private List<Like> likes;
    private ListViewAdapter listAdapter;
    private RecyclerViewAdapter recyclerAdapter;
    private ListView listView;
    private SpinKitView loadingView;
    private RefreshLayout refreshLayout;
    private View headerView = null;
    private TextView newInfoCountText;
    private LinearLayout newInfoBar;
    private List<Map<String, Object>> itemMaps = new ArrayList<Map<String, Object>>();
    /**
     * ids of the first and last loaded items, sent as the from and end range in the likes and
     * collection requests; newestId is also the since_id that checkNewInfo uses.
     */
    private String newestId, oldestId, pendingTag;
    private int lastVisibleIndex;
    private static String latestId;
    private Intent intent;
    public static boolean initialized;
    private Timer refreshTimer;
    private Task refreshTask;
    /**
     * Task posts through this handler so that checkNewInfo and the view changes in its callback
     * run on the handler's thread instead of the Timer's background thread.
     */
    private Handler handler = new Handler();
    private FragmentActivity activity;
    private boolean floatShown = false;
    private SharedPreferences prefs;
    /**
     * Ids the user has collected, filled by loadCollections and passed to each new adapter.
     */
    private List<Integer> collectionIds;
    /**
     * Date text of the last tag row inserted. A page that continues the same day as the previous
     * page gets no second tag, because a tag is added only when an item's date text differs from
     * this value.
     */
    private String lastDate = "";
    /**
     * Always the first page, from Config.initialSinceId downward; both init and refresh use it.
     */
    private String initialUrl = Config.liveListUrl + "&since_id=" + Config.initialSinceId + "&direction=" + Config.directionDown + "&category=" + Config.categoryAll;
    private static String baseUrl = Config.liveListUrl + "&direction=" + Config.directionDown + "&category=" + Config.categoryAll;
    /**
     * Allows only one load-more request at a time; the success and error callbacks both set it
     * back.
     */
    private boolean canLoadMore = true;
    /**
     * Broadcasts a refresh request to the receivers of ACTION_INIT.
     */
    public void sendRefreshBroadcast() {
        // Stored in the intent field, so each call replaces the previous intent.
        intent = new Intent();
        intent.setAction(ACTION_INIT);
        intent.putExtra("type", "refresh");
        activity.sendBroadcast(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // Copies the saved login token into the shared MyApp.token. Whether collections are
        // fetched depends on whether this value is empty.
        prefs = activity.getSharedPreferences("loginToken", Context.MODE_PRIVATE);
        if(prefs != null) {
            MyApp.token = prefs.getString("token", "");
        }
        // Both lists exist before the first load, so adapters and the append path in
        // loadCollections never receive null.
        collectionIds = new ArrayList<>();
        likes = new ArrayList<>();
    }

    @Nullable
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_fragment1, container, false);
        listView = view.findViewById(R.id.listview);
        loadingView = view.findViewById(R.id.spin_kit);
        headerView = view.findViewById(R.id.list_header);
        newInfoCountText = view.findViewById(R.id.tv_info_number);
        newInfoBar = view.findViewById(R.id.tv_new_info);
        // Reloads the first page; the refresh branch of loadLikes hides this bar again.
        newInfoBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadInfos("refresh");
            }
        });

        recyclerAdapter = new RecyclerViewAdapter(activity.getApplication(), itemMaps);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // The indicator closes after one second, whatever the time the request takes.
                refreshLayout.finishRefresh(1000);
                loadInfos("refresh");
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore(1000);
                loadMore();
            }
        });

        // show the loading view when initializing
        loadingView.setVisibility(View.VISIBLE);
        // loadLikes hides this spinner once the init chain finishes.
        loadInfos("init");

        // A view made again (the fragment detached and attached) stops the previous view's timer.
        if(this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }
        this.refreshTimer = new Timer();
        this.refreshTask = new Task();
        // The first check runs one minute after start, then once every minute.
        this.refreshTimer.schedule(refreshTask, 60 * 1000, 60 * 1000);
    }



    /**
     * Fetches the first page, inserts the date tags and starts the collections and likes chain.
     * action passes through to loadLikes, where it decides how the adapter is attached.
     */
    private void loadInfos(String action) {
        infoList = new ArrayList<>();

        if(action.equals("refresh")) {
            // A refresh starts over, so clearing lastDate makes the first row a tag.
            lastDate = "";
        }

        OkGo.<String>get(initialUrl)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseString = response.body();
                        Info newsInfo = new Gson().fromJson(responseString, Info.class);
                        infoList = newsInfo.getData();

                        if(infoList != null && infoList.size() > 0) {
                            newestId = infoList.get(0).getId();
                            oldestId = infoList.get(infoList.size() - 1).getId();
                            // This request only starts here. Its response is handled in a later
                            // callback, after infoList below has been replaced by the tagged list,
                            // so loadLikes then gets the tagged rows.
                            loadCollections(true, action);
                        }

                        List<InfoData> tempInfoList = new ArrayList<>();

                        //add date tags to the listview
                        if(infoList != null) {
                            for(InfoData infoItem : infoList) {
                                // After the loop, latestId holds the id of the last item in the
                                // page. loadMore sends it as since_id with the directionDown direction
                                // to fetch the following page. It is static, so every instance of
                                // this fragment shares it.
                                latestId = infoItem.id;

                                // Built from the first 10 characters of publish_time as the
                                // formatted date, two spaces and the weekday name. Items dated A,
                                // A, B become the rows tag A, item, item, tag B, item.
                                String date = DateUtil.formatChineseDate(DateUtil.parseDate(infoItem.publish_time.substring(0, 10)))
                                        + "  " + DateUtil.weekdayName(DateUtil.parseDate(infoItem.publish_time.substring(0, 10)));

                                if(!date.equals(lastDate)) {
                                    InfoData dateTag = new InfoData();
                                    dateTag.content = date;
                                    // The tag's publish_time carries the date text, which onScroll
                                    // copies into the floating header.
                                    dateTag.publish_time = date;
                                    dateTag.isTag = true;
                                    tempInfoList.add(dateTag);
                                    lastDate = date;
                                }

                                tempInfoList.add(infoItem);
                            }
                        }

                        infoList = tempInfoList;

                        // Without a token, or for an empty page (no collection request), likes are
                        // fetched directly. With a token, loadCollections calls loadLikes after its
                        // own response. Either way, the adapter is built once, in loadLikes.
                        if(MyApp.token == null || MyApp.token.equals("") || infoList.isEmpty()) {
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
     * Appends the page after latestId, asked for with the down direction. Rows go into the
     * existing infoList, so an adapter already built on that list shows them after
     * notifyDataSetChanged.
     */
    private void loadMore() {
        if(!canLoadMore) return;
        canLoadMore = false;
        String infoUrl = baseUrl + "&since_id=" + latestId;

        OkGo.<String>get(infoUrl)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseString = response.body();
                        Info newsInfo = new Gson().fromJson(responseString, Info.class);

                        List<InfoData> tempList = new ArrayList<>();
                        if(newsInfo.getData() != null && newsInfo.getData().size() > 0) {
                            // Only oldestId moves and newestId stays at the top, so the likes and
                            // collection range covers every loaded item.
                            oldestId = newsInfo.getData().get(newsInfo.getData().size() - 1).getId();
                            // firstPage false makes loadCollections append ids instead of
                            // replacing them.
                            loadCollections(false, "load_more");
                        }

                        //add date tags to the listview
                        if(newsInfo.getData() != null) {
                            for(InfoData infoItem : newsInfo.getData()) {
                                latestId = infoItem.id;
                                String date = DateUtil.formatChineseDate(DateUtil.parseDate(infoItem.publish_time.substring(0, 10)))
                                        + "  " + DateUtil.weekdayName(DateUtil.parseDate(infoItem.publish_time.substring(0, 10)));
                                // lastDate still holds the previous page's last date here, so a
                                // page that continues that day starts with no tag.
                                if (!date.equals(lastDate)) {
                                    InfoData dateTag = new InfoData();
                                    dateTag.content = date;
                                    dateTag.publish_time = date;
                                    dateTag.isTag = true;
                                    tempList.add(dateTag);
                                    lastDate = date;
                                }
                                tempList.add(infoItem);
                            }
                        }

                        for(InfoData infoItem : tempList) {
                            // Added in place to the list the adapter already holds.
                            infoList.add(infoItem);
                        }

                        // With a token, the loadCollections callback calls loadLikes instead.
                        if(MyApp.token == null || MyApp.token.equals("")) {
                            loadLikes("load_more");
                        }
                        // Set back after the page is merged. onError does the same, so a failed
                        // page can be asked for again.
                        canLoadMore = true;
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error", "错误异常" + response);
                        canLoadMore = true;
                    }
                });
    }

    /**
     * Fetches the likes for the id range from oldestId to newestId, then builds or refreshes the
     * adapter according to action. Only the first detail entry's likes are read. The range covers
     * every item loaded, so they replace those already held.
     */
    private void loadLikes(String action) {
        // Sends the loaded id range from oldestId to newestId with type 1.
        String likeUrl = Config.apiBaseUrl + Config.userLikePath;
        HttpParams params = new HttpParams();
        params.put("from", oldestId, new boolean[0]);
        params.put("end", newestId, new boolean[0]);
        params.put("type", "1", new boolean[0]);

        OkGo.<String>get(likeUrl)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseString = response.body();
                        LikeData likesData = new Gson().fromJson(responseString, LikeData.class);
                        likeModels = likesData.getDetail();

                        if(likeModels != null && likeModels.length > 0) {
                            Like[] currentLikes = likeModels[0].getLike();
                            likes.clear();
                            for(int i = 0; i < currentLikes.length; i ++) {
                                likes.add(currentLikes[i]);
                            }
                        }

                        // The action given to loadInfos or loadMore picks how the list is
                        // attached. Any other value only updates likes.
                        switch (action) {
                            case "refresh":
                                // A new adapter is needed because loadInfos replaced infoList with
                                // a new list object.
                                listAdapter = new ListViewAdapter(activity.getApplicationContext(), infoList, MyApp.token, collectionIds, false, null, likes);
                                listView.setAdapter(listAdapter);
                                listAdapter.notifyDataSetChanged();
                                listView.setOnScrollListener(Fragment1.this);

                                newInfoBar.setVisibility(View.INVISIBLE);

                                break;
                            case "load_more":
                                // The new rows are already in the list this adapter holds, so a
                                // notify is enough; the adapter is built only if none exists yet.
                                if(listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                } else {
                                    listAdapter = new ListViewAdapter(activity.getApplicationContext(), infoList, MyApp.token, collectionIds, false, null, likes);

                                    listView.setAdapter(listAdapter);
                                }
                                break;
                            // "init" also hides the loading spinner shown in onActivityCreated.
                            case "init":
                                if(likes != null && likes.size() > 0) {
                                    listAdapter = new ListViewAdapter(activity.getApplicationContext(), infoList, MyApp.token, collectionIds, false, null, likes);
                                    listView.setAdapter(listAdapter);
                                    listAdapter.notifyDataSetChanged();
                                    listView.setOnScrollListener(Fragment1.this);
                                } else {
                                    listAdapter = new ListViewAdapter(activity.getApplicationContext(), infoList, MyApp.token, collectionIds, false, null, likes);
                                    listView.setAdapter(listAdapter);
                                    listAdapter.notifyDataSetChanged();
                                    listView.setOnScrollListener(Fragment1.this);
                                }

                                loadingView.setVisibility(View.GONE);
                                break;
                            default:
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
     * Fetches the user's collected ids for the loaded range, using HTTP Basic auth with the token
     * as username and x as password. With token abc, the header is Basic plus the Base64 of abc:x.
     * Without a token nothing is requested and loadLikes is not called from here.
     */
    public void loadCollections(final boolean firstPage, final String action) {
        String cUrl = Config.apiBaseUrl + Config.collectionPath;
        HttpParams cParams = new HttpParams();
        cParams.put("from", oldestId, new boolean[0]);
        cParams.put("end", newestId, new boolean[0]);
        cParams.put("type", "1",  new boolean[0]);

        if(MyApp.token != null && !MyApp.token.equals("")) {
            String value = MyApp.token + ":x";
            String usernamePasswordBase64 = new String(Base64.encode(value.getBytes(), Base64.NO_WRAP));

            OkGo.<String>get(cUrl)
                    .tag(this)
                    .headers("Authorization", "Basic " + usernamePasswordBase64)
                    .params(cParams)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // A non-200 response keeps the current ids but still goes on to
                            // loadLikes.
                            if(response.code() == 200) {
                                String collectionData = response.body();
                                CollectuionData collectuionData = new Gson().fromJson(collectionData, CollectuionData.class);

                                if(collectuionData.getDetail() != null && collectuionData.getDetail().length > 0) {
                                    CollectuionList[] collectionDetail = collectuionData.getDetail();
                                    for(int i = 0; i < collectionDetail.length; i ++) {
                                        // Only entries of type 1 are used, the same type sent in
                                        // the request.
                                        if(collectionDetail[i].getType().toString().equals("1")) {
                                            if(firstPage) {
                                                // The first page replaces the list. Later pages
                                                // append to it, so an id that comes back again is
                                                // kept twice.
                                                collectionIds = ToolUtil.toIntegerList(collectionDetail[i].getCollection());
                                            } else {
                                                for(Integer c : collectionDetail[i].getCollection()) {
                                                    try {
                                                        collectionIds.add(c);
                                                    } catch (Exception e) {
                                                        Log.e("newsfeed", "onSuccess: ", e);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Called after the ids are stored, so the adapter built in loadLikes
                            // sees them.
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
        // Index of the last row on screen, for example 5 + 8 - 1 = 12.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

        if(visibleItemCount == 0) {
            return;
        }

        View firstRow = view.getChildAt(0);
        View secondRow = view.getChildAt(1);

        // The push-up step below compares the first two child rows, so both must exist.
        if(firstRow == null || secondRow == null) {
            return;
        }
        if(headerView == null) {
            return;
        }

        // The header is hidden only when the list is scrolled fully to the top, because the first
        // tag row is then on screen.
        if(firstVisibleItem == 0 && firstRow.getTop() == 0) {
            headerView.setVisibility(View.INVISIBLE);
            floatShown = false;
        } else {
            headerView.setVisibility(View.VISIBLE);
        }

        // The next steps read infoList at firstVisibleItem + 1, so that index must be inside the
        // list.
        if(!(infoList.size() > 1)) {
            return;
        }

        if((firstVisibleItem + 1) == infoList.size()) {
            return;
        }

        if((firstVisibleItem + 1) > infoList.size()) {
            return;
        }

        // the next date tag pushes the floating header up
        if(infoList.get(firstVisibleItem + 1).isTag && firstRow.getBottom() < secondRow.getHeight()) {

            // Copying the current params keeps the left and right margins; the result is built as
            // FrameLayout params for the header.
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(headerView.getLayoutParams());

            lp.setMargins(lp.leftMargin,
                    firstRow.getBottom() - secondRow.getHeight(),
                    lp.rightMargin,
                    firstRow.getBottom());

            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(lp);

            headerView.setLayoutParams(flp);

            // Walks back from the top visible row to the nearest tag, so the header shows the date
            // of the group on screen.
            for(int i = firstVisibleItem; i >= 0; i --) {
                if(infoList.get(i).isTag) {
                    ((TextView) headerView.findViewById(R.id.float_textview)).setText(infoList.get(i).publish_time);
                    break;
                }
            }

            floatShown = false;
            return;
        }

        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(headerView.getLayoutParams());

        // Puts the header back at top margin 0 after a push-up.
        lp.setMargins(lp.leftMargin, 0, lp.rightMargin, headerView.getHeight());

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(lp);

        headerView.setLayoutParams(flp);

        for(int i = firstVisibleItem; i >= 0; i --) {
            if(infoList.get(i).isTag) {
                ((TextView) headerView.findViewById(R.id.float_textview)).setText(infoList.get(i).publish_time);
                floatShown = true;
                break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Asks for items newer than the top one, using the directionUp direction from newestId. Only the
     * count is shown; the list itself changes only when the bar is tapped.
     */
    private void checkNewInfo() {
        // Asks for items newer than newestId with the up direction. Only the count is used.
        String infoUrl = Config.liveListUrl + "&since_id=" + newestId + "&direction=" + Config.directionUp + "&category=" + Config.categoryAll;

        OkGo.<String>get(infoUrl)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String responseString = response.body();
                        Info newsInfo = new Gson().fromJson(responseString, Info.class);

                        if(newsInfo.getData() != null && newsInfo.getData().size() > 0) {
                            newInfoBar.setVisibility(View.VISIBLE);
                            // Counts below 100 are shown exactly; 150, for example, shows the 99+
                            // text.
                            if(newsInfo.getData().size() < 100) {
                                newInfoCountText.setText("有" + newsInfo.getData().size() + "条新快讯");
                            } else {
                                newInfoCountText.setText("有99+条新快讯");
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
        // Stops the periodic checks so that none post work after the fragment is destroyed.
        if(this.refreshTimer != null) {
            this.refreshTimer.cancel();
            this.refreshTimer = null;
        }
        if(this.refreshTask != null) {
            this.refreshTask.cancel();
            this.refreshTask = null;
        }
    }

    /**
     * Runs on the Timer's thread and hands checkNewInfo to handler.
     */
    public class Task extends TimerTask {
        public void run() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    checkNewInfo();
                }
            });
        }
    }
}
