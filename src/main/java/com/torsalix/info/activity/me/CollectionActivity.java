/*
 * Shows the signed-in user's collected articles as a list grouped under date tag rows, with a
 * floating header that keeps the current date in view. Loading is a chain of requests:
 * loadCollections fetches the collected ids with the stored token, loadCollectedInfo fetches those
 * articles and inserts the tags, and loadLikes fetches likes before the adapter is built and
 * bound. The adapter reports changes through onResult, which makes reloadInfos rebuild the ids
 * from the rows still shown and fetch again. infoList, collectionIds, lastDateTag and the static
 * lastInfoId are shared by these callbacks. onScroll indexes infoList with the list's own
 * positions, so it relies on infoList matching the rows the adapter shows.
 */
package com.torsalix.info.activity.me;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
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
import com.torsalix.info.base.BaseActivity;
import com.torsalix.info.base.MyApp;
import com.torsalix.info.model.CollectuionData;
import com.torsalix.info.model.CollectuionList;
import com.torsalix.info.model.Info;
import com.torsalix.info.model.InfoData;
import com.torsalix.info.model.Like;
import com.torsalix.info.model.LikeData;
import com.torsalix.info.model.LikeDataModel;
import com.torsalix.info.utils.DateUtil;
import com.torsalix.info.utils.StatusBarUtils;
import com.torsalix.info.utils.ToolUtil;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CollectionActivity extends BaseActivity implements AbsListView.OnScrollListener, ListViewAdapter.OnListener {
    private ListView listView;
    private List<InfoData> infoList;
    private ListViewAdapter adapter;
    private View headerView=null;
    /**
     * True once the header has been reset to its resting margins and given the current tag's text.
     * onScroll then skips that work until a push or a return to the top clears the flag.
     */
    private boolean headerShowingTag=false;
    private Handler handler=new Handler();
    /**
     * Date label of the last tag row added. A new tag row is inserted only when an article's label
     * differs from this one. It is kept between pages, so a later page that continues the same day
     * adds no second tag; a load that rebuilds the list starts it afresh.
     */
    private String lastDateTag="";
    private int lastVisibleItem;//表示当下能看见的最后一个条目，一般判断能否触底就是判断是否当前看见的最后一条数据就是此部分的最后一个item
    private LinearLayout newInfoView;//有新的文章，需要加载
    private TextView infoCountView;//当前有n条文章需要显示
    private String  refreshUrl=Config.liveListUrl+"&since_id="+ Config.initialSinceId+"&direction="+ Config.directionDown+"&category="+ Config.categoryAll;//下拉刷新
    private List<Like> likes;
    private LikeDataModel[] likeDetails;
    private String pendingText;
    private SpinKitView loadingView;
    private RelativeLayout emptyView;//最底部空白界面
    /**
     * Comma-joined ids sent as the ids parameter; rebuilt from scratch before each details
     * request.
     */
    String idsParam="";

    //收藏接口使用
    private SharedPreferences loginPrefs;
    /**
     * Ids of the user's collected articles. They are set from the collection response by
     * loadCollections and rebuilt from the adapter's rows by reloadInfos.
     */
    private List<Integer> collectionIds;
    /**
     * Id of the last article handled by any load. Being static, it outlives this activity and is
     * shared by every instance; loadMoreInfo pages from it.
     */
    private static String lastInfoId;
    /**
     * Paging URL for loadMoreInfo, which appends since_id; it uses the market category where
     * refreshUrl uses all.
     */
    private static String baseListUrl=Config.liveListUrl+"&direction="+ Config.directionDown+"&category="+ Config.categoryMarket;

    /**
     * The stored token goes into MyApp.token. An empty token makes loadCollections return at once,
     * so nothing is loaded and the spinner stays up.
     */
    @Override
    protected void initLayout() {
        //初始化sharedpreferences
        loginPrefs = getSharedPreferences("loginToken", Context.MODE_PRIVATE);
        if (loginPrefs != null) {
            MyApp.token =loginPrefs.getString("token", "");
        }
        // Both lists must exist before any response arrives, since loadLikes clears likes without
        // a null check.
        collectionIds=new ArrayList<Integer>();
        likes=new ArrayList<Like>();

        //初始化状态栏
        statusBar=new StatusBarUtils();
        statusBar.setStatusBarColor(this,R.color.color_title_bg);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void registerToContainer(Bundle savedInstanceState) {
        setContentView(R.layout.active_collection);
        listView=findViewById(R.id.listview);
        // The header is moved by onScroll through FrameLayout params rather than scrolling with
        // the rows.
        headerView=findViewById(R.id.list_header);
        infoCountView=findViewById(R.id.tv_info_number);
        newInfoView=findViewById(R.id.tv_new_info);
        loadingView=findViewById(R.id.spin_kit);
        emptyView=findViewById(R.id.bg_kong);
        newInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the new-info bar fetches the articles for the current collectionIds
                // again and rebuilds the tagged list.
                loadCollectedInfo();
            }
           });
        loadingView.setVisibility(View.VISIBLE);//加载更多动画
        //调用初始化接口
        loadCollections();

    }

    //加载收藏文章，用于进入和跳转过来的时候调用
    private void loadCollectedInfo(){
        // The list is cleared up front and replaced with the response rows once the request
        // succeeds.
        infoList=new ArrayList<InfoData>();
        idsParam="";
        // Joins the ids with commas and no spaces, e.g. ids 12, 7 and 30 give 12,7,30; an empty id
        // list sends an empty ids value.
        for (Integer id:collectionIds
        ) {
            if (idsParam.equals("")){
                idsParam=id.toString();
            }else {
                idsParam=idsParam+","+id.toString();
            }
        }
        HttpParams params = new HttpParams();
        params.put("ids",idsParam,new boolean[0]);
        OkGo.<String>get(Config.liveDetailsUrl)
                .tag(this)
                .params(params)//多种方式参数
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s = response.body();
                        Gson gson=new Gson();
                        //获取数据
                        Info info=gson.fromJson(s,Info.class);
                        infoList=info.getData();
                        List<InfoData> infoListTemp=new ArrayList<>();
                        // Resets the day marker so the first article of a fresh list always gets a
                        // tag row.
                        lastDateTag="";
                        for (InfoData data:infoList
                        ) {
                            //检出全局的lastinfoid和获取时间
                            lastInfoId=data.getId();
                            // The first ten characters of publish_time are taken as the day; a
                            // shorter string makes substring throw.
                            Date date = DateUtil.parseDateOnly(data.getPublish_time().substring(0, 10));
                            // The label is the formatted date, two spaces and the weekday. It
                            // becomes both content and publish_time of the tag row, and the
                            // floating header shows it.
                            String tempTime = DateUtil.formatChineseDate(date) + "  " + DateUtil.weekdayName(date);
                            //判断做标签
                            if(!tempTime.equals(lastDateTag)){
                                InfoData model=new InfoData();
                                model.setContent(tempTime);
                                model.setPublish_time(tempTime);
                                model.setTag(true);
                                infoListTemp.add(model);
                                lastDateTag=tempTime;
                            }
                            //判断做文章
                            infoListTemp.add(data);
                        }
                        // infoList now holds tags and articles together, so every position the
                        // list uses is also an index into infoList.
                        infoList=infoListTemp;
                        // Without a token neither the empty view nor the list is shown; only the
                        // spinner is hidden below.
                        if (!MyApp.token.equals("")) {
                            // The size is zero only when the response has no articles, since every
                            // article brings at least its day's tag with it.
                            if(infoList.size()==0){
                                //显示最底部没有数据界面
                                headerView.setVisibility(View.GONE);
                                newInfoView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                            }else {
                                // The adapter is not built here; loadLikes builds it after the
                                // likes arrive, with status init.
                                loadLikes("init");
                            }
                        }
                        loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // On failure only a log line is written and the spinner stays visible.
                        Log.e("error","错误异常"+response);
                    }

                });
    }

    /**
     * 刷新后额外加载的数据列表
     *
     *
     * */
    private void loadMoreInfo() {

        // Pages from lastInfoId and appends to infoList without clearing it. The adapter must
        // already exist, because it is notified below.
        OkGo.<String>get(baseListUrl+"&since_id="+lastInfoId)
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s = response.body();
                        Gson gson=new Gson();
                        //获取数据
                        Info info=gson.fromJson(s,Info.class);
                        List<InfoData> infoList2=info.getData();
                        List<InfoData> infoListTemp=new ArrayList<>();
                        for (InfoData data:infoList2
                             ) {
                            //检出全局的lastinfoid和获取时间
                            lastInfoId=data.getId();
                            Date date = DateUtil.parseDateOnly(data.getPublish_time().substring(0, 10));
                            String tempTime = DateUtil.formatChineseDate(date) + "  " + DateUtil.weekdayName(date);
                            //判断做标签
                            if(!tempTime.equals(lastDateTag)){
                                InfoData model=new InfoData();
                                model.setContent(tempTime);
                                model.setPublish_time(tempTime);
                                model.setTag(true);
                                infoListTemp.add(model);
                                lastDateTag=tempTime;
                            }
                            //判断做文章
                            infoListTemp.add(data);
                        }
                        // The new rows are added to infoList, and the adapter is only notified,
                        // not handed a new list.
                        for (InfoData s1:infoListTemp
                                ) {
                            infoList.add(s1);
                        }

                        // 添加到适配器先把数据都加载了
                        if (!MyApp.token.equals("")) {
                            // Without a token the rows are still appended, but the adapter is not
                            // notified.
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error","错误异常"+response);
                    }

                });
     }

    /*刷新列表用，相当于重新初始化*/
    public void reloadInfos(final boolean isDelete){
        // The adapter has already dropped an uncollected row, so the ids are taken from the rows it
        // still shows.
        collectionIds=new ArrayList<Integer>();
        // Reads every row the adapter now holds and keeps the ids of articles, skipping tag rows;
        // an id that is not a number makes Integer.valueOf throw.
        for (int i=0;i<adapter.getCount();i++){
            InfoData row=(InfoData) adapter.getItem(i);
            if(!row.isTag()){
                collectionIds.add(Integer.valueOf(row.getId()));
            }
        }
        infoList=new ArrayList<InfoData>();
        idsParam="";
        // Same comma join as loadCollectedInfo.
        for (Integer i:collectionIds
        ) {
            if (idsParam.equals("")){
                idsParam=i.toString();
            }else {
                idsParam=idsParam+","+i.toString();
            }
        }
        HttpParams params = new HttpParams();
        params.put("ids",idsParam,new boolean[0]);
        OkGo.<String>get(Config.liveDetailsUrl)
                .tag(this)
                .params(params)//多种方式参数
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s = response.body();
                        Gson gson=new Gson();
                        //获取数据
                        Info info=gson.fromJson(s,Info.class);
                        infoList=info.getData();
                        List<InfoData> infoListTemp=new ArrayList<>();
                        // Rebuilds the tagged list from scratch, as loadCollectedInfo does.
                        lastDateTag="";
                        for (InfoData data:infoList
                        ) {
                            //检出全局的lastinfoid和获取时间
                            lastInfoId=data.getId();
                            Date date = DateUtil.parseDateOnly(data.getPublish_time().substring(0, 10));
                            String tempTime = DateUtil.formatChineseDate(date) + "  " + DateUtil.weekdayName(date);
                            //判断做标签
                            if(!tempTime.equals(lastDateTag)){
                                InfoData model=new InfoData();
                                model.setContent(tempTime);
                                model.setPublish_time(tempTime);
                                model.setTag(true);
                                infoListTemp.add(model);
                                lastDateTag=tempTime;
                            }
                            //判断做文章
                            infoListTemp.add(data);
                        }
                        infoList=infoListTemp;
                        if (!MyApp.token.equals("")) {
                            // With isDelete false the current adapter is kept and given the new
                            // rows; an empty result also brings up the empty view.
                            if(!isDelete){
                                adapter.setItems(infoList);
                                adapter.notifyDataSetChanged();
                                if(infoList.size()==0){
                                    //显示最底部没有数据界面
                                    headerView.setVisibility(View.GONE);
                                    newInfoView.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            }else {
                                // With isDelete true a new adapter is bound with no rows and no
                                // likes, leaving the list blank; for result 1, onResult shows the
                                // empty view alongside it. The scroll listener is attached again
                                // to the new binding.
                                adapter= new ListViewAdapter(CollectionActivity.this,  null, MyApp.token,collectionIds,true,CollectionActivity.this,null);
                                // 为listView绑定adapter
                                listView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                listView.setOnScrollListener(CollectionActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error","错误异常"+response);
                    }

                });
    }

    /**
     * Status init builds and binds the adapter once the likes arrive; any other status only
     * refreshes the likes list.
     */
    private void loadLikes(final String status) {
        //加载点赞等的内容
        String url = Config.apiBaseUrl + Config.userLikePath;
        String latestId="";
        String oldId="";
        // from takes the id of the last row and end the id of the first article (row 0 is its date
        // tag). Both stay empty when the list is empty.
        if(infoList!=null&&infoList.size()>0){
            latestId=infoList.get(infoList.size()-1).getId();
            oldId=infoList.get(1).getId();
        }
        HttpParams params = new HttpParams();
        params.put("type", "1",new boolean[0]);
        params.put("from", latestId,new boolean[0]);
        params.put("end", oldId,new boolean[0]);
        OkGo.<String>get(url)
                .tag(this)
                .params(params)//多种方式参数
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String s = response.body();
                        Gson gson=new Gson();
                        //获取数据
                        LikeData likeData=gson.fromJson(s,LikeData.class);
                        likeDetails=likeData.getDetail();
                        // likes is cleared before the response is checked, so a response with no
                        // details leaves it empty.
                        likes.clear();
                        if(likeDetails!=null&&likeDetails.length>0){

                            // Only the first detail entry's likes are used. They replace the likes
                            // of an earlier load.
                            Like[] likes1=likeDetails[0].getLike();
                            for(int i=0;i<likes1.length;i++){
                                likes.add(likes1[i]);
                            }
                        }
                        switch (status){
                            case "init":
                                // With likes the adapter gets the list, and with none it gets
                                // null, so the adapter is never handed an empty likes list.
                                if(likes!=null&&likes.size()>0){
                                    adapter= new ListViewAdapter(CollectionActivity.this,  infoList, MyApp.token,collectionIds,true,CollectionActivity.this,likes);
                                    // 为listView绑定adapter
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    // The scroll listener is attached only once the adapter is
                                    // bound, after infoList has been filled.
                                    listView.setOnScrollListener(CollectionActivity.this);
                                }else {
                                    adapter= new ListViewAdapter(CollectionActivity.this,  infoList, MyApp.token,collectionIds,true,CollectionActivity.this,null);
                                    // 为listView绑定adapter
                                    listView.setAdapter(adapter);
                                    adapter.notifyDataSetChanged();
                                    listView.setOnScrollListener(CollectionActivity.this);
                                }
                                loadingView.setVisibility(View.GONE);
                                break;
                            default:

                                break;
                        }
                        // The spinner is hidden for every status, even when the switch does
                        // nothing.
                        loadingView.setVisibility(View.GONE);

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Log.e("error","错误异常"+response);
                    }

                });

    }


    /**
     * 初始化收藏功能
     *
     * */
    public void loadCollections(){
        String url = Config.apiBaseUrl + Config.collectionPath;
        HttpParams params = new HttpParams();
        params.put("type", "1",new boolean[0]);
        // Without a stored token no request is made and nothing further happens.
        if(MyApp.token.equals("")){
            return;
        }else {
            // Basic credentials use the token as the user name and x as the password; NO_WRAP
            // keeps the encoded value free of line breaks so the header stays on one line.
            String userInfo = MyApp.token + ":x";
            String credentials = new String(Base64.encode(userInfo.getBytes(), Base64.NO_WRAP));
            OkGo.<String>get(url)
                    .tag(this)
                    .headers("Authorization","Basic "+credentials)
                    .params(params)//多种方式参数
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            String s = response.body();
                            Gson gson=new Gson();
                            //获取数据
                            CollectuionData data=gson.fromJson(s,CollectuionData.class);
                            if(data.getDetail()!=null&&data.getDetail().length>0){
                                CollectuionList[] list1=data.getDetail();
                                // Only detail entries whose type is 1 are used, and each one found
                                // replaces collectionIds and starts an article load. If details
                                // exist but none has type 1, no load starts and the spinner stays
                                // visible.
                                for(int i=0;i<list1.length;i++){
                                    if(list1[i].getType().toString().equals("1")){
                                        collectionIds= ToolUtil.toIntegerList(list1[i].getCollection());
                                        //调用加载收藏文章
                                        loadCollectedInfo();
                                    }
                                }

                            }else {
                                //显示最底部没有数据界面
                                headerView.setVisibility(View.GONE);
                                newInfoView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                loadingView.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            Log.e("error","错误异常"+response);
                        }

                    });
        }


    }



    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onScroll(AbsListView view,int firstVisibleItem,int visibleItemCount,int totalItemCount){

        // 改变头部view的margintop，实现一个背景，不能一直跟上，那样到时候底下会回弹到头部
        lastVisibleItem = firstVisibleItem + visibleItemCount - 1; // 身高所决定，一般可见listitem的个数不会大于一屏能放满的个数，所以firstvisible加上visible允许的最大个数即为最后一条可见条目
       // lastVisibleItem is computed before the early returns, so it is updated on every scroll
       // callback.
       if(visibleItemCount==0){
           return ;
       }
        // The header logic compares the top two visible rows, so it does nothing until at least
        // two children are laid out.
        View firstView = view.getChildAt(0);
        View secondView=view.getChildAt(1);
        if (firstView == null||secondView==null||headerView==null) {
            return;
        }
       // At the very top the first row is itself a tag, so the floating header is hidden and
       // marked stale, which makes it reset once scrolling starts.
       if (firstVisibleItem==0&&firstView.getTop()==0){
           //一直让头部为空到下个收藏标签到达
           headerView.setVisibility(View.INVISIBLE);
           headerShowingTag=false;
       }else {
           headerView.setVisibility(View.VISIBLE);
       }

        // At least two rows are needed because the check looks one row past the first visible one.
        if (infoList.size()>1) {

            //遇到下一个标签，且当前标签的底距离顶部小于第二个item的高度，随着其变小距离一直缩小
            if (infoList.get(firstVisibleItem+1).isTag() && firstView.getBottom() < secondView.getHeight()) {
                ViewGroup.MarginLayoutParams layoutParams
                        = new ViewGroup.MarginLayoutParams(headerView.getLayoutParams());
                layoutParams.setMargins(
                        layoutParams.leftMargin,
                        //firstView.getBottom()-secondView.getHeight()加的肯定是负值，则第一项就会被挤出去一部分
                        firstView.getBottom() - secondView.getHeight() + 80,
                        layoutParams.rightMargin,
                        firstView.getBottom()//因为第一条listview被设置了补白不可见，所以正向移动头部上边距就是减去补白一的高度
                );
                FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(layoutParams);
                headerView.setLayoutParams(layoutParams1);
                // Walks up from the first visible row to the nearest tag, whose publish_time holds
                // the date label. In a non-empty list row 0 is always a tag, so the scan finds one
                // by then.
                for(int i_h=firstVisibleItem;i_h>=0;i_h--) {//向上找直到最后一个tag
                    if(infoList.get(i_h).isTag()) {
                        TextView textView = (TextView) headerView.findViewById(R.id.float_textview);
                        textView.setText(infoList.get(i_h).getPublish_time());
                        break;
                    }
                }
                // Cleared so the resting branch below resets the margins once the push ends.
                headerShowingTag=false;
                return;
            }
            // Resting case: it runs only while the header is stale. It sets the top margin back to
            // 0, sets the label and marks the header current, so later scrolls skip it.
            if (!headerShowingTag) {//改变头部背景
                ViewGroup.MarginLayoutParams layoutParams
                        = new ViewGroup.MarginLayoutParams(headerView.getLayoutParams());
                layoutParams.setMargins(
                        layoutParams.leftMargin,
                        0,
                        layoutParams.rightMargin,
                        headerView.getHeight()
                );
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(layoutParams);
                headerView.setLayoutParams(layoutParams2);
                for(int i_h=firstVisibleItem;i_h>=0;i_h--) {//向上找直到最后一个tag
                    if(infoList.get(i_h).isTag()) {
                        TextView textView = (TextView) headerView.findViewById(R.id.float_textview);
                        textView.setText(infoList.get(i_h).getPublish_time());
                        headerShowingTag=true;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view,int scrollState){

    }

    //接口方法监听是否大于后几条，需要加载更多数据
    @Override
    public void onResult(String result) {
           // Result 0 reloads into the current adapter. Result 1 reloads into a new, empty adapter
           // and shows the empty view at once, before the request returns. Any other result is
           // ignored.
           if (result.equals("0")) {
               reloadInfos(false);
           }else if(result.equals("1")){
               reloadInfos(true);
               headerView.setVisibility(View.GONE);
               newInfoView.setVisibility(View.GONE);
               emptyView.setVisibility(View.VISIBLE);
           }
    }

    //返回键销毁当前页面，并且返回首页，参数为首页显示的fragment
    @Override
    public void OnBack(View view) {
        // Returns to MainActivity with CLEAR_TOP, which drops any activities above an existing
        // MainActivity. It passes index 1 in nameBundle plus quit 1, and finish then removes this
        // screen.
        Bundle bundle=new Bundle();
        bundle.putInt("index",1);
        Intent intent=new Intent();
        intent.setClass(CollectionActivity.this, MainActivity.class);
        intent.putExtra("quit","1");
        intent.putExtra("nameBundle",bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles back the same way as OnBack and returns true, so the default back handling does
        // not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {// 是否触发按键为back键
                Bundle bundle=new Bundle();
                bundle.putInt("index",1);
                finish();
                Intent intent=new Intent();
                intent.setClass(CollectionActivity.this, MainActivity.class);
                intent.putExtra("quit","1");
                intent.putExtra("nameBundle",bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);// 继续执行父类其他点击事件
    }

    @Override
    protected void initData() {

    }
}
