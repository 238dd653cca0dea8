/*
 * Shows the signed-in user's collected headline articles as a list grouped by publication date,
 * with a floating date bar over the top of the list. onCreate reads the stored token, and
 * onActivityCreated starts a chain: loadCollections fetches the type "1" collection record,
 * loadCollectedInfo fetches details for those ids and puts a date header row before each new date,
 * and loadLikes("init") fetches likes and builds the adapter. When the adapter reports an
 * uncollect through onResult, reloadInfos rebuilds the id list from the rows the adapter still
 * holds and fetches again. The scroll handler indexes infoList with list positions, so infoList
 * must stay in step with the adapter's rows. Every request is tagged with this fragment instance.
 */
package com.torsalix.info.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsalix.info.Config.Config;
import com.torsalix.info.R;
import com.torsalix.info.activity.MainActivity;
import com.torsalix.info.adapter.ListViewAdapter;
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
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the ListView's scroll listener, which moves and relabels the date bar, and as the
 * adapter's callback through onResult. Every adapter built here is given this fragment as its
 * listener.
 */
public class CollectionHeadlineFragment extends Fragment implements AbsListView.OnScrollListener, ListViewAdapter.OnListener {
    private View rootView;
    /**
     * Display rows, mixing articles with date header rows; a header row has isTag true and its
     * formatted date in publish_time.
     */
    private List<InfoData> infoList;
    /**
     * Ids of collected articles: filled from the server record, later rebuilt from the adapter's
     * rows, and passed to every adapter built here.
     */
    private List<Integer> collectionIds;
    private ListView listView;
    /**
     * Static, so it is shared by every instance. After each load it holds the id of the last item
     * received, and loadMoreInfo sends it as since_id.
     */
    private static String lastInfoId;
    /**
     * Set once in the static block below for the market category; loadMoreInfo appends since_id to
     * it.
     */
    private static String listUrl;
    private int lastVisibleIndex;
    private View listHeader = null;
    /**
     * Set once the bar has been put back at its resting place and labelled. onScroll clears it at
     * the top of the list or while the next header pushes the bar, so the next ordinary scroll
     * resets the bar again.
     */
    private boolean floatingHeaderShown = false;
    private ListViewAdapter adapter;
    private Handler handler = new Handler();
    private Activity activity;
    private TextView infoNumberText;
    private LinearLayout newInfoLayout;
    private RelativeLayout emptyLayout;
    private String refreshUrl = Config.liveListUrl + "&since_id=" + Config.initialSinceId + "&direction=" + Config.directionDown + "&category=" + Config.categoryAll;
    /**
     * Keeps its value across pages, so an appended page whose first item has the same date as the
     * last shown item gets no second header; a load that rebuilds the list starts it afresh.
     */
    private String lastDateTag = "";
    private Integer selectedId;
    private LikeDataModel[] likeDetails;
    /**
     * Refilled by every loadLikes response. It is passed to the adapter only when it is non-empty;
     * otherwise the adapter gets null.
     */
    private List<Like> likes;
    private SharedPreferences loginPrefs;
    /**
     * The comma-joined ids sent as the "ids" parameter. It is cleared before each join, so ids
     * from an earlier load never carry over.
     */
    String idsString = "";


    static {
        // Runs once when the class loads, so every instance uses the same list URL.
        listUrl = Config.liveListUrl + "&direction=" + Config.directionDown + "&category="+ Config.categoryMarket;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        // An empty token in MyApp.token means signed out. Every loader checks for it and
        // then either skips the request or skips building the adapter.
        loginPrefs = activity.getSharedPreferences("loginToken", Context.MODE_PRIVATE);
        if (loginPrefs != null) {
            MyApp.token = loginPrefs.getString("token","");
        }
        // Start empty; loadCollections and reloadInfos replace these lists rather than adding to
        // them.
        collectionIds = new ArrayList<>();
        likes = new ArrayList<>();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // listHeader is the floating date bar that onScroll moves. emptyLayout takes its place,
        // along with the new-info bar, when there is nothing to show.
        rootView = inflater.inflate(R.layout.fragment_headline_collection, container, false);
        listView = (ListView) rootView.findViewById(R.id.listview);
        listHeader = rootView.findViewById(R.id.list_header);
        infoNumberText = (TextView) rootView.findViewById(R.id.tv_info_number);
        newInfoLayout = (LinearLayout) rootView.findViewById(R.id.tv_new_info);
        emptyLayout = rootView.findViewById(R.id.bg_kong);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point onCreateView has set the views that the response handlers in the chain
        // change.
        loadCollections();
    }

    /**
     * Fetches details for every collected id in one request and turns them into display rows. It
     * leaves the adapter alone, and loadLikes builds the adapter afterwards. With no ids, "ids" is
     * sent as an empty string.
     */
    private void loadCollectedInfo() {
        infoList = new ArrayList<>();
        idsString = "";
        for (Integer integer : collectionIds) {
            // Joins ids with commas, e.g. [3, 7, 9] gives "3,7,9".
            if(idsString.equals("")) {
                idsString = integer.toString();
            }
            else
                idsString  = idsString + "," + integer.toString();
        }
        HttpParams params = new HttpParams();
        params.put("ids", idsString);
        OkGo.<String>get(Config.liveDetailsUrl)
                .tag(CollectionHeadlineFragment.this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String content = response.body();
                        Info info = new Gson().fromJson(content, Info.class);
                        infoList = info.getData();
                        List<InfoData> lstModel = new ArrayList<>();
                        // The label built below always contains two spaces, so it can never equal
                        // the empty string; the first article therefore always gets a header.
                        lastDateTag = "";

                        for (InfoData single : infoList) {
                            // After the loop this holds the id of the last item in the response,
                            // which loadMoreInfo uses.
                            lastInfoId = single.id;

                            // 设置时间
                            String tmpTime = single.publish_time;
                            // publish_time needs at least ten characters. Only those ten are
                            // parsed, so two items whose publish_time starts with the same ten
                            // characters get the same label and share one header.
                            java.util.Date filedTime = DateUtil.parseDateOnly(tmpTime.substring(0, 10));
                            String theTime = DateUtil.formatChineseDate(filedTime)
                                    + "  "
                                    + DateUtil.weekdayName(filedTime);//发布日期为星期几


                            // Only a change from the previous item's label adds a header, so a
                            // date that comes back after another date gets a second header.
                            if (!theTime.equals(lastDateTag)) {
                                // Both content and publish_time hold the label; onScroll reads
                                // publish_time to label the floating bar.
                                InfoData model = new InfoData();
                                model.content = theTime;
                                model.publish_time = theTime;
                                model.isTag = true;
                                lstModel.add(model);
                                lastDateTag = theTime;
                            }

                            // 添加
                            lstModel.add(single);
                        }
                        // For example, three articles on two dates give five rows: header,
                        // article, article, header, article.
                        infoList = lstModel;
                        // When signed out, there is no likes request, no adapter and no empty
                        // view.
                        if (!MyApp.token.equals("")) {
                            // loadLikes reads infoList for its id range, so it must run after the
                            // assignment above.
                            loadLikes("init");
                            // The empty view is shown as soon as the likes request is sent,
                            // without waiting for its response.
                            if (infoList.size() == 0) {
                                listHeader.setVisibility(View.GONE);
                                newInfoLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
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
     * Fetches the next page from listUrl after lastInfoId, appends its rows to infoList and then
     * tells the adapter. Headers continue from the last label shown.
     */
    private void loadMoreInfo() {
        String url = listUrl + "&since_id=" + lastInfoId;

        OkGo.<String>get(url)
                .tag(CollectionHeadlineFragment.this)
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String content = response.body();
                        Info info = new Gson().fromJson(content, Info.class);
                        List<InfoData> lstModel = new ArrayList<>();

                        for (InfoData single : info.getData()) {

                            lastInfoId = single.id;

                            // 设置时间
                            String tmpTime = single.publish_time;
                            java.util.Date filedTime = DateUtil.parseDateOnly(tmpTime.substring(0, 10));
                            String theTime = DateUtil.formatChineseDate(filedTime)
                                    + "  "
                                    + DateUtil.weekdayName(filedTime);//发布日期为星期几


                            if (!theTime.equals(lastDateTag)) {
                                InfoData model = new InfoData();
                                model.content = theTime;
                                model.publish_time = theTime;
                                model.isTag = true;
                                lstModel.add(model);
                                lastDateTag = theTime;
                            }

                            // 添加
                            lstModel.add(single);
                        }

                        // New rows go after the existing ones, in response order.
                        for (InfoData data : lstModel){
                            infoList.add(data);
                        }

                        // The adapter is built only when signed in, so the notify uses the same
                        // check.
                        if (!MyApp.token.equals(""))
                            adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error", "错误异常" + response);
                    }
                });
    }

    /**
     * With isDelete false the current adapter gets the reloaded list. With true a new adapter is
     * built with a null item list and no likes.
     */
    public void reloadInfos(boolean isDelete) {
        // The adapter has already dropped an uncollected row, so the ids are taken from the rows it
        // still shows.
        collectionIds = new ArrayList<>();
        // Goes through every adapter row, header rows included; the isTag check drops the headers.
        for (int i = 0; i < adapter.getCount(); i++) {
            InfoData row = (InfoData) adapter.getItem(i);
            if (!row.isTag) {
                // getId gives a String, which is parsed here; for example, rows header, "3", "7"
                // give [3, 7].
                collectionIds.add(Integer.valueOf(row.getId()));
            }
        }
        infoList = new ArrayList<>();
        idsString = "";
        for (Integer integer : collectionIds) {
            if(idsString.equals("")) {
                idsString = integer.toString();
            }
            else
                idsString  = idsString + "," + integer.toString();
        }
        HttpParams params = new HttpParams();
        params.put("ids", idsString);
        // Same details request and row building as loadCollectedInfo, using the rebuilt ids.
        OkGo.<String>get(Config.liveDetailsUrl)
                .tag(CollectionHeadlineFragment.this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String content = response.body();
                        Info info = new Gson().fromJson(content, Info.class);
                        infoList = info.getData();
                        List<InfoData> lstModel = new ArrayList<>();
                        lastDateTag = "";

                        for (InfoData single : infoList) {
                            lastInfoId = single.id;

                            // 设置时间
                            String tmpTime = single.publish_time;
                            java.util.Date filedTime = DateUtil.parseDateOnly(tmpTime.substring(0, 10));
                            String theTime = DateUtil.formatChineseDate(filedTime)
                                    + "  "
                                    + DateUtil.weekdayName(filedTime);//发布日期为星期几


                            if (!theTime.equals(lastDateTag)) {
                                InfoData model = new InfoData();
                                model.content = theTime;
                                model.publish_time = theTime;
                                model.isTag = true;
                                lstModel.add(model);
                                lastDateTag = theTime;
                            }

                            // 添加
                            lstModel.add(single);
                        }
                        infoList = lstModel;
                        if (!MyApp.token.equals("")) {
                            // isDelete false: the existing adapter gets the new rows, and the
                            // empty view appears if there are none.
                            if(!isDelete) {
                                adapter.setItems(infoList);
                                adapter.notifyDataSetChanged();
                                if (infoList.size() == 0) {
                                    listHeader.setVisibility(View.GONE);
                                    newInfoLayout.setVisibility(View.GONE);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            }
                            else {
                                // The new adapter is built with this fragment as its listener, so
                                // later onResult calls still come here. The scroll listener is set
                                // again with it.
                                adapter = new ListViewAdapter(activity, null, MyApp.token, collectionIds, true, CollectionHeadlineFragment.this, null);
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                listView.setOnScrollListener(CollectionHeadlineFragment.this);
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
     * Fetches the user's likes for the range from the list's last entry to its first article. For
     * action "init" it then builds the adapter over infoList; any other action only refreshes
     * likes.
     */
    private void loadLikes(String action) {
        // 请求数据
        String url = Config.apiBaseUrl + Config.userLikePath;
        String startId = "";
        String endId = "";
        // "from" is the last entry's id and "end" the first article's (entry 0 is its date header).
        // An empty or null list sends both as empty strings.
        if(infoList != null && infoList.size() > 0) {
            startId = infoList.get(infoList.size() - 1).getId();
            endId = infoList.get(1).getId();
        }

        HttpParams params = new HttpParams();
        params.put("type", "1");
        params.put("from", startId);
        params.put("end",endId);
        OkGo.<String>get(url).tag(CollectionHeadlineFragment.this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String str = response.body();
                        LikeData data = new Gson().fromJson(str, LikeData.class);
                        likeDetails = data.getDetail();
                        likes.clear();
                        if(likeDetails != null) {
                            if(likeDetails.length > 0) {
                                // Only the first detail entry is read. Its likes replace those of
                                // an earlier load.
                                Like[] tmps = likeDetails[0].getLike();
                                for(int i = 0; i < tmps.length; i ++) {
                                    likes.add(tmps[i]);
                                }
                            }
                        }
                        // Only "init" is handled. Other values leave the adapter as it is.
                        switch (action) {
                            case "init":
                                // likes is created in onCreate, so the real choice is between
                                // passing the filled list and passing null when it is empty.
                                if(likes != null && likes.size() > 0) {
                                    adapter = new ListViewAdapter(activity, infoList, MyApp.token, collectionIds, true , CollectionHeadlineFragment.this, likes);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    listView.setOnScrollListener(CollectionHeadlineFragment.this);
                                }
                                else {
                                    adapter = new ListViewAdapter(activity, infoList, MyApp.token, collectionIds, true , CollectionHeadlineFragment.this, null);
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    listView.setOnScrollListener(CollectionHeadlineFragment.this);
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
     * Fetches the user's collection record using Basic authentication. Each detail entry of type
     * "1" replaces collectionIds with its ids and runs loadCollectedInfo, so two such entries
     * would run it twice.
     */
    public void loadCollections() {
        String url = Config.apiBaseUrl + Config.collectionPath;
        HttpParams params = new HttpParams();
        params.put("type", "1");
        String userInfo, credentials;

        // When signed out, nothing is requested and the views keep their layout defaults.
        if(MyApp.token.equals("")) {
            return;
        }
        else {
            // For example, token "abc" gives "abc:x", which encodes to "YWJjOng=". NO_WRAP keeps
            // the header value on one line.
            userInfo = MyApp.token + ":x";
            // Base64 编码
            credentials = new String(Base64.encode(userInfo.getBytes(), Base64.NO_WRAP));

            OkGo.<String>get(url).tag(CollectionHeadlineFragment.this)
                    .headers("Authorization", "Basic " + credentials)
                    .params(params)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String content = response.body();
                            CollectuionData collectuionData = new Gson().fromJson(content, CollectuionData.class);
                            if(collectuionData.getDetail() != null && collectuionData.getDetail().length > 0) {
                                CollectuionList[] tmpDetail = collectuionData.getDetail();
                                for(int i = 0; i < tmpDetail.length; i ++) {
                                    // The type is compared through toString, so this works
                                    // whatever type getType returns.
                                    if(tmpDetail[i].getType().toString().equals("1")) {
                                        collectionIds = ToolUtil.toIntegerList(tmpDetail[i].getCollection());
                                        loadCollectedInfo();
                                    }
                                }
                            }
                            else {
                                // A missing or empty detail array shows the empty view. A
                                // non-empty array with no type "1" entry leaves the views
                                // unchanged.
                                listHeader.setVisibility(View.GONE);
                                newInfoLayout.setVisibility(View.GONE);
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            Log.e("error", "错误异常" + response);
                        }
                    });
        }
    }

    /**
     * Keeps the floating bar labelled with the date of the group at the top of the list. When the
     * next group's header row reaches the bar, the bar slides up with that row.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Recomputed on every scroll callback from the first visible index and the visible count.
        lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

        // 这个方法会在滚动时不断触发，这一点和Android Touch事件非常像
        if (visibleItemCount == 0) {
            return;
        }

        // Two visible rows are needed to measure the gap between them.
        View firstVisibleView = view.getChildAt(0);
        View secondVisibleView = view.getChildAt(1);

        if ((firstVisibleView == null) || (secondVisibleView == null) || (listHeader == null)) {
            return;
        }

        // 当列表还未向上滚动时，悬浮条应该是不可视的，因为它下面的条目展示的就是它本身应该顯示的内容
        if ((firstVisibleItem == 0) && (firstVisibleView.getTop() == 0)) {
            listHeader.setVisibility(View.INVISIBLE);
            floatingHeaderShown = false;
        } else {
            listHeader.setVisibility(View.VISIBLE);
        }

        // firstVisibleItem + 1 indexes infoList directly, which relies on list positions matching
        // infoList positions.
        if (infoList.size() > 1) {
            boolean isNextTag = infoList.get(firstVisibleItem + 1).isTag;

            // 是否应该显示悬浮条
            if (isNextTag && firstVisibleView.getBottom() < secondVisibleView.getHeight()) {
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(listHeader.getLayoutParams());
                marginLayoutParams.setMargins(
                        marginLayoutParams.leftMargin,
                        firstVisibleView.getBottom() - secondVisibleView.getHeight() + 80,
                        marginLayoutParams.rightMargin,
                        firstVisibleView.getBottom());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(marginLayoutParams);
                listHeader.setLayoutParams(params);
                // Walks back from the first visible row to the nearest header and labels the bar
                // with its publish_time.
                for (int i = firstVisibleItem; i >= 0; i--) {
                    // 向上查找最近的日期标签
                    if (infoList.get(i).isTag) {
                        ((TextView) listHeader.findViewById(R.id.float_textview))
                                .setText(infoList.get(i).publish_time);
                        break;
                    }
                }
                // Cleared so that, once the push ends, the block below resets the bar.
                floatingHeaderShown = false;
                return;
            }

            // 如果没有显示则继续
            if (!floatingHeaderShown) {
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(listHeader.getLayoutParams());
                marginLayoutParams.setMargins(marginLayoutParams.leftMargin, 0,
                        marginLayoutParams.rightMargin, listHeader.getHeight());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(marginLayoutParams);
                listHeader.setLayoutParams(params);
                for (int i = firstVisibleItem; i >= 0; i--) {
                    // 向上查找最近的日期标签
                    if (infoList.get(i).isTag) {
                        ((TextView) listHeader.findViewById(R.id.float_textview))
                                .setText(infoList.get(i).publish_time);
                        floatingHeaderShown = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * "0" reloads the rows into the current adapter. "1" reloads with an empty adapter and shows
     * the empty view at once, before the response arrives. Any other value is ignored.
     */
    @Override
    public void onResult(String result) {
        if(result.equals("0")) {
            reloadInfos(false);
        }
        else if(result.equals("1")) {
            reloadInfos(true);
            listHeader.setVisibility(View.GONE);
            newInfoLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns to MainActivity with CLEAR_TOP, passing quit "1" and a bundle with index 1, and then
     * finishes the host activity.
     */
    public void OnBack(android.view.View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("index", 1);
        Intent intent = new Intent();
        intent.setClass(activity, MainActivity.class);
        intent.putExtra("quit", "1");
        intent.putExtra("nameBundle", bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        activity.finish();
    }

    /**
     * Does the same navigation as OnBack on a back-key press; returning true marks the key as
     * handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Bundle bundle = new Bundle();
            bundle.putInt("index", 1);
            Intent intent = new Intent();
            intent.setClass(activity, MainActivity.class);
            intent.putExtra("quit", "1");
            intent.putExtra("nameBundle", bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            activity.finish();
            return true ;//代表事件已处理，事件不再传播
        }
        return false ;//代表事件没有处理，可以传播下去
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
