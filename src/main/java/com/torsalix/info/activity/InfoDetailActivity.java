/*
 * Shows one news article and lets the reader comment on it, save it to their collection and share
 * it to QQ, WeChat and Weibo. initLayout reads the article id and image from the intent and starts
 * loading a share thumbnail. registerToContainer binds the views and listeners, and initData sets
 * up the QQ and WeChat SDKs and fires four HTTP requests: detail, neighbouring articles, comments
 * and collection state. contentId is shared mutable state. Tapping a neighbouring article replaces
 * it and reruns the same loads, and each response callback compares the id it was sent for with
 * the current contentId so that late replies are dropped. The share actions read title, summary
 * and shareBitmap, which only exist after the earlier asynchronous loads finish.
 */
package com.torsalix.info.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsalix.info.Config.Config;
import com.torsalix.info.Config.InfoConfig;
import com.torsalix.info.R;
import com.torsalix.info.adapter.InfoDataAdapter;
import com.torsalix.info.base.BaseActivity;
import com.torsalix.info.base.MyApp;
import com.torsalix.info.model.CollectuionData;
import com.torsalix.info.model.CollectuionList;
import com.torsalix.info.model.CommentDetail;
import com.torsalix.info.model.InfoDetail;
import com.torsalix.info.model.InfoDetailPage;
import com.torsalix.info.model.Result;
import com.torsalix.info.service.Constants;
import com.torsalix.info.utils.DateUtil;
import com.torsalix.info.utils.ScreenUtils;
import com.torsalix.info.utils.StatusBarUtils;
import com.torsalix.info.utils.ToolUtil;
import com.torsalix.info.widget.LineBreakLayout;
import com.torsalix.info.widget.LineBreakLayoutList;
import com.google.gson.Gson;
import com.itheima.roundedimageview.RoundedImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements WbShareCallback so that the Weibo share handler can report its outcome back to
 * onWbShareSuccess, onWbShareCancel and onWbShareFail once onNewIntent forwards the result intent.
 */
public class InfoDetailActivity extends BaseActivity implements WbShareCallback {

    /**
     * Width in pixels for the neighbouring-article thumbnails, which are resized to imageWidth x
     * 300. It is two fifths of the screen width, and the division comes first, so a 1080 px screen
     * gives 1080 / 5 = 216, then 216 * 2 = 432.
     */
    private int imageWidth;
    private WebView webView;
    private TextView headTitle;
    private TextView titleView;
    private TextView upTitle;
    private TextView downTitle;
    private TextView authorView;
    private TextView readingTimeView;
    private TextView upReadingTime;
    private TextView downReadingTime;
    private TextView upReadingVolume;
    private TextView downReadingVolume;
    private TextView commentCountView;
    private TextView commentView;
    private LineBreakLayoutList tagList;
    private LineBreakLayout upTagLayout;
    private LineBreakLayout downTagLayout;
    private LinearLayout upLayout;
    private LinearLayout downLayout;
    private LinearLayout upInfoLayout;
    private LinearLayout downInfoLayout;
    private RoundedImageView upImage;
    private RoundedImageView downImage;
    private EditText commentEdit;
    private ScrollView scrollView;
    private Button commentButton;
    private View maskView;
    private View shareView;
    private LinearLayout commentLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout bottomCommentLayout;
    private LinearLayout shareLayout;
    private ImageView contentImage;
    private RecyclerView detailRecyclerView;
    /**
     * Comments for the current article. Switching articles resets it to an empty list, and
     * loadComments replaces it with the server's list.
     */
    private List<CommentDetail.DataBean.CommentBean> comments;
    private InfoDataAdapter commentAdapter;
    private Intent intent;
    private CheckBox collectionCheckBox;
    /**
     * Intent extra key that initShareSdk reads into shareType; when the extra is absent the value
     * falls back to shareTypeFirst.
     */
    public final static String SHARE_TYPE_KEY = "key_share_type";
    public final static int shareTypeFirst = 1;
    public final static int shareTypeSecond = 2;
    /**
     * Static, so every instance of this activity shares it; each initShareSdk call replaces it
     * with a new instance.
     */
    public static IWXAPI wxApi;
    /**
     * Share image path, either an absolute "http..." URL or a relative path that is joined to
     * InfoConfig.imagesBaseUrl before use.
     */
    private String imageUrl;
    /**
     * Id of the article on screen. Every request sends it, and response callbacks compare their
     * captured id against it to discard replies for an article the user has already left.
     */
    private String contentId;
    /**
     * Snapshot of MyApp.token taken in initLayout; an empty string is treated as logged out by
     * postComment and the collection methods.
     */
    private String userToken;
    /**
     * Set by showDetail from the loaded article and read by all share actions, so it is null until
     * the detail request succeeds.
     */
    private String title;
    /**
     * Plain-text form of the article body, set in showDetail; ShareWeibo refuses to share while it
     * is still null.
     */
    private String summary;
    /**
     * 100x100 thumbnail delivered by loadShareImage. It is reset to null when switching articles,
     * so the WeChat and Weibo share buttons wait until the new image has arrived.
     */
    private Bitmap shareBitmap;
    // Picasso holds a Target only weakly: this keeps the share image's until it has loaded
    private Target shareTarget;
    /**
     * Filled from the intent extra SHARE_TYPE_KEY in initShareSdk.
     */
    private int shareType = shareTypeFirst;
    /**
     * Holds the last 100x100 copy made for a WeChat thumbnail.
     */
    private Bitmap scaledBitmap = null;
    /**
     * QQ share entry point, created in initShareSdk; ShareQQ depends on initData having run first.
     */
    private Tencent tencent;

    /**
     * Handles every view wired to this activity in registerToContainer. It switches between the
     * normal bottom bar and the comment input bar, and routes the collection checkbox.
     */
    @Override
    public void onClick(View view) {
        // Fetched once here because both the open and the close branches show or hide the soft
        // keyboard.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        switch (view.getId()) {
            // By the time the click arrives, the checkbox has already flipped its checked state,
            // so toggleCollection reads the state the user just chose.
            case R.id.img_detail_collection:
                toggleCollection();
                break;
            // Opens the comment editor: the mask covers the page and the bottom bar is swapped for
            // the input bar.
            case R.id.tv_comment:
                maskView.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.GONE);
                bottomCommentLayout.setVisibility(View.VISIBLE);
                // The edit box is focusable only while the editor is open; the close paths turn
                // focus back off so it cannot grab the keyboard otherwise.
                commentEdit.setFocusable(true);
                commentEdit.setFocusableInTouchMode(true);
                commentEdit.setSelectAllOnFocus(true);
                commentEdit.requestFocus();
                // toggleSoftInput flips the keyboard's current visibility rather than forcing it
                // on.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // Places the cursor after any draft left from an earlier open. For a draft "abc"
                // the selection goes to 3; an empty box goes to 0.
                if(!commentEdit.getText().toString().equals("")) {
                    int inputLength = commentEdit.getText().length();
                    commentEdit.setSelection(inputLength);
                } else {
                    commentEdit.setSelection(0);
                }
                break;
            // Tapping the mask cancels editing and hides the keyboard; the draft text stays in the
            // box because nothing here clears it.
            case R.id.view:
                maskView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                bottomCommentLayout.setVisibility(View.GONE);
                commentEdit.setFocusable(false);
                commentEdit.setFocusableInTouchMode(false);
                imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                break;
            // The request starts and the editor closes at once, without waiting for the reply; the
            // draft is cleared only when the post succeeds, in postComment's callback.
            case R.id.btn_comment:
                postComment();
                maskView.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.VISIBLE);
                bottomCommentLayout.setVisibility(View.GONE);
                commentEdit.setFocusable(false);
                commentEdit.setFocusableInTouchMode(false);
                imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), 0);
                break;
        }
    }
    @Override
    protected void initLayout() {
        // Stores this activity's name in the application-wide field MyApp.shareActivityName.
        MyApp.shareActivityName = "InfoDetailActivity";
        intent = getIntent();
        // The caller passes the article id as "id" and its image path as "img"; either may be
        // absent.
        contentId = intent.getStringExtra("id");
        imageUrl = intent.getStringExtra("img");
        statusBar = new StatusBarUtils();
        StatusBarUtils.setStatusBarColor(this, R.color.color_title_bg);
        // Login state is captured once here, so a login that happens while this screen is open is
        // not seen by postComment or the collection methods.
        userToken = MyApp.token;
        comments=new ArrayList<>();
        // The Weibo SDK is set up here, which is earlier than the QQ and WeChat SDKs created in
        // initData.
        initWeiboSdk();
        // Integer math. For example, a screen 1080 pixels wide gives 1080 / 5 = 216, then 216 * 2
        // = 432.
        imageWidth = ScreenUtils.getScreenWidth(this) / 5 * 2;
        // With no image extra, the thumbnail request still goes to the images base URL joined with
        // the value.
        if (imageUrl == null || imageUrl.equals("")) {
            loadShareImage(InfoConfig.imagesBaseUrl + imageUrl);
        } else {
            // A non-empty value must have at least four characters, since substring(0, 4) throws
            // otherwise; values starting with "http" are used as they are, and anything else is
            // treated as relative.
            if (imageUrl.substring(0, 4).equals("http")) {
                loadShareImage(imageUrl);
            } else {
                loadShareImage(InfoConfig.imagesBaseUrl + imageUrl);
            }
        }
    }

    /**
     * Inflates the layout, binds every view used later and installs the listeners. initData's
     * callbacks write into these views, so binding must happen before any response arrives.
     */
    @Override
    protected void registerToContainer(Bundle savedInstanceState) {
        setContentView(R.layout.activity_info_detail);
        webView = (WebView) this.findViewById(R.id.info_webview);
        scrollView = findViewById(R.id.info_ScrollView);
        commentCountView = findViewById(R.id.tv_comment_count);
        commentView = findViewById(R.id.tv_comment);
        contentImage = findViewById(R.id.img_content);
        detailRecyclerView = findViewById(R.id.list_view_info_detail);
        commentLayout = findViewById(R.id.ll_comment);
        bottomLayout = findViewById(R.id.rl_bottom);
        bottomCommentLayout = findViewById(R.id.rl_bottom_comment);
        commentButton = findViewById(R.id.btn_comment);
        commentEdit = findViewById(R.id.et_comment);
        maskView = findViewById(R.id.view);
        shareView = findViewById(R.id.share_view);
        upImage = findViewById(R.id.img_info_up);
        downImage = findViewById(R.id.img_info_down);
        headTitle = findViewById(R.id.tv_head_title);
        tagList = findViewById(R.id.lineBreakLayout);
        readingTimeView = findViewById(R.id.tv_Reading_Time);
        authorView = findViewById(R.id.tv_Author);
        titleView = findViewById(R.id.title);
        downTitle = findViewById(R.id.title_down);
        upTitle = findViewById(R.id.title_up);
        upTagLayout = findViewById(R.id.lineBreakLayout_up);
        downTagLayout = findViewById(R.id.lineBreakLayout_down);
        upReadingVolume = findViewById(R.id.tv_reading_volume_up);
        downReadingVolume = findViewById(R.id.tv_reading_volume_down);
        upReadingTime = findViewById(R.id.tv_time_up);
        downReadingTime = findViewById(R.id.tv_time_down);
        upLayout = findViewById(R.id.ll_up);
        downLayout = findViewById(R.id.ll_down);
        collectionCheckBox = findViewById(R.id.img_detail_collection);
        shareLayout = findViewById(R.id.ll_share);
        upInfoLayout = findViewById(R.id.ll_info_up);
        downInfoLayout = findViewById(R.id.ll_info_down);

        // All four views send their clicks to this activity's onClick, which tells them apart by
        // id.
        collectionCheckBox.setOnClickListener(this);
        commentView.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        maskView.setOnClickListener(this);
        // The send button stays disabled until the text watcher below sees non-empty input.
        commentButton.setEnabled(false);
        WebSettings webSettings = webView.getSettings();
        //自适应屏幕，单列显示
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //支持js
        webSettings.setJavaScriptEnabled(true);
        // Keeps the send button in step with the input. Typing "a" turns it yellow and enables it,
        // and deleting back to "" greys and disables it; whitespace alone counts as non-empty.
        commentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.toString().equals("")) {
                    commentButton.setTextColor(getResources().getColor(R.color.color_yellow));
                    commentButton.setEnabled(true);
                } else {
                    commentButton.setTextColor(getResources().getColor(R.color.color_gray));
                    commentButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * initShareSdk runs first so that tencent and wxApi exist before any share button is used. The
     * four loads that follow are independent async requests whose callbacks may finish in any
     * order.
     */
    @Override
    protected void initData() {
        initShareSdk();
        loadDetail();
        loadPages();
        loadComments();
        loadCollectionState();
    }

    /**
     * Weibo returns its share result through a new intent; doResultIntent reads it and calls the
     * matching onWbShare* method on this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        weiboShareHandler.doResultIntent(intent, this);
    }

    /*
     * 初始化微博
     */
    private void initWeiboSdk() {
        // Registers the app key, redirect URL and scope with the Weibo SDK before any share
        // handler is used.
        WbSdk.install(InfoDetailActivity.this, new AuthInfo(InfoDetailActivity.this, Constants.WEIBO_APP_KEY,
                Constants.WEIBO_REDIRECT_URL, Constants.WEIBO_SCOPE));
        // The handler is created only once, but registerApp runs on every call.
        if (weiboShareHandler == null) {
            weiboShareHandler = new WbShareHandler(this);
        }
        weiboShareHandler.registerApp();
    }

    /*
     * 初始化微信和QQ分享
     */
    private void initShareSdk() {
        //微信
        wxApi = WXAPIFactory.createWXAPI(this,Constants.WECHAT_APP_ID,true);
        //QQ
        tencent = Tencent.createInstance(Constants.QQ_APP_ID,getApplicationContext());
        // initShareSdk also runs on each neighbour-article switch, so the WeChat and QQ instances
        // are recreated and this value is read again from the original intent.
        shareType = getIntent().getIntExtra(SHARE_TYPE_KEY,shareTypeFirst);
        //注册微信
        wxApi.registerApp(Constants.WECHAT_APP_ID);
    }

    //加载文章详情
    private void loadDetail() {
        // Fetches the article detail for the current contentId and hands it to showDetail.
        String loadDetailUrl = InfoConfig.newsBaseUrl + InfoConfig.newsDetailsPath;
        // Captures the id this request is for, so the callback can detect that the user has since
        // moved to another article.
        final String articleId = contentId;
        HttpParams params = new HttpParams();
        params.put("content_id", contentId);
        OkGo.<String>get(loadDetailUrl)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String rowJson = response.body();
                        Gson gson = new Gson();
                        // Stale replies are dropped. For example, if the request was sent for id
                        // "12" and the user then tapped through to "15", this reply no longer
                        // matches contentId and is ignored.
                        if (response.code() == 200 && articleId.equals(contentId)) {
                            InfoDetail mInfoDetail = gson.fromJson(rowJson, InfoDetail.class);
                            // Only envelope code 0 is rendered; any other code leaves the screen
                            // as it was, with no message.
                            if (mInfoDetail.getCode() == 0) {
                                showDetail(mInfoDetail.getData());
                            }
                        }
                    }
                    // Failures are only logged, so the previous content stays on screen.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        //这里可以统一处理错误信息
                        Log.e("error", "错误异常" + response);
                    }
                });
    }


    /**
     * Fetches the previous ("up") and next ("down") articles around contentId and passes them to
     * showPages.
     */
    private void loadPages() {
        String url = InfoConfig.newsBaseUrl + InfoConfig.newsPageDetailsPath;
        final String articleId = contentId;
        HttpParams params = new HttpParams();
        params.put("content_id", contentId);
        params.put("category", "0");
        OkGo.<String>get(url)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String rowJson = response.body();
                        Gson gson = new Gson();
                        // Same stale-reply check as in loadDetail, using the id captured when the
                        // request was sent.
                        if (response.code() == 200 && articleId.equals(contentId)) {
                            InfoDetailPage mInfoDetailPage = gson.fromJson(rowJson, InfoDetailPage.class);
                            if (mInfoDetailPage.getCode() == 0) {
                                showPages(mInfoDetailPage.getData());
                            }
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        //这里可以统一处理错误信息
                        Log.e("error", "错误异常" + response);
                    }
                });
    }

    /**
     * Fills the previous and next article panels and makes them tappable. It expects at least two
     * entries, with the up item in the first and the down item in the second; a shorter list
     * throws.
     */
    private void showPages(List<InfoDetailPage.DataBean> pages) {
        final InfoDetailPage.DataBean.UpBean up = pages.get(0).getUp();
        final InfoDetailPage.DataBean.DownBean down = pages.get(1).getDown();
        // A null title hides the whole panel. An empty title keeps it visible but leaves the title
        // text as it was.
        if (up.getTitle() != null) {
            upLayout.setVisibility(View.VISIBLE);
            if (up.getTitle() != null && !up.getTitle().equals("")) {
                upTitle.setText(up.getTitle());
            }
            if (up.getClick_num() != null && !up.getClick_num().equals("")) {
                String readVolume = "浏览量: " + up.getClick_num();
                upReadingVolume.setText(readVolume);
            }
            if (up.getNews_date() != null && !up.getNews_date().equals("")) {
                // Parses the date as a 24-hour timestamp and shows it as elapsed time through
                // DateUtil.
                String readingTimeFormat = DateUtil.formatTimeAgo(DateUtil.parseDateTime24h(up.getNews_date()));
                upReadingTime.setText(readingTimeFormat);
            }
            // getImg must not be null here; an empty string skips the thumbnail.
            if (!up.getImg().equals("")) {
                if (up.getImg().substring(0, 4).equals("http")) {
                    // Picasso lets the later request into the same ImageView replace this one, so
                    // the resized load below is the one that counts.
                    Picasso.get().load(up.getImg()).into(upImage);
                    if (up.getImg().indexOf(",") != -1) {
                        String upImg = up.getImg().substring(0, up.getImg().indexOf(","));
                        Picasso.get().load(upImg).resize(imageWidth, 300).into(upImage);
                    } else {
                        Picasso.get().load(up.getImg()).resize(imageWidth, 300).into(upImage);
                    }
                } else {
                    Picasso.get().load(InfoConfig.imagesBaseUrl + up.getImg()).resize(imageWidth, 300).into(upImage);
                }
            }
            // Splits the comma list into tag chips: "news,tech" gives two tags, while ",tech"
            // gives an empty first tag, because split keeps leading empty strings.
            if (up.getTag() != null && !up.getTag().equals("")) {
                upTagLayout.setVisibility(View.VISIBLE);
                String tagText = up.getTag();
                String[] tagNames = tagText.split(",");
                if (tagNames != null && tagNames.length > 0) {
                    List<String> tags;
                    tags = new ArrayList<String>();
                    for (int i = 0; i < tagNames.length; i++) {
                        tags.add(tagNames[i]);
                    }
                    upTagLayout.setTags(tags, false);
                }
            }
            // Switches this screen to the previous article in place, without starting a new
            // activity. The share bitmap is cleared so the share buttons wait for the new
            // thumbnail, comments are reset, the page scrolls to the top, and every initial load
            // is rerun against the new contentId.
            upInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageUrl = up.getImg();
                    shareBitmap = null;
                    // Uses the raw image value, so a relative path is joined with the images base
                    // URL just as in initLayout.
                    loadShareImage(imageUrl.startsWith("http") ? imageUrl : InfoConfig.imagesBaseUrl + imageUrl);
                    contentId = String.valueOf(up.getContent_id());
                    comments = new ArrayList<>();
                    scrollView.scrollTo(0, 0);
                    initShareSdk();
                    loadDetail();
                    loadPages();
                    loadComments();
                    loadCollectionState();
                }
            });
        } else {
            upLayout.setVisibility(View.GONE);
        }
        // The next-article panel follows the same rules as the previous one, except that the
        // full-size image is not loaded first.
        if (down.getTitle() != null) {
            downLayout.setVisibility(View.VISIBLE);

            if (down.getTitle() != null && !down.getTitle().equals("")) {
                downTitle.setText(down.getTitle());
            }
            if (down.getClick_num() != null && !down.getClick_num().equals("")) {
                String readVolume = "浏览量: " + down.getClick_num();
                downReadingVolume.setText(readVolume);
            }
            if (down.getNews_date() != null && !down.getNews_date().equals("")) {
                String readingTimeFormat = DateUtil.formatTimeAgo(DateUtil.parseDateTime24h(down.getNews_date()));
                downReadingTime.setText(readingTimeFormat);
            }
            if (!down.getImg().equals("")) {
                if (down.getImg().substring(0, 4).equals("http")) {
                    if (down.getImg().indexOf(",") != -1) {
                        String downImg = down.getImg().substring(0, down.getImg().indexOf(","));
                        Picasso.get().load(downImg).resize(imageWidth, 300).into(downImage);
                    } else {
                        Picasso.get().load(down.getImg()).resize(imageWidth, 300).into(downImage);
                    }
                } else {
                    Picasso.get().load(InfoConfig.imagesBaseUrl + down.getImg()).resize(imageWidth, 300).into(downImage);
                }
            }
            if (down.getTag() != null && !down.getTag().equals("")) {
                downTagLayout.setVisibility(View.VISIBLE);
                String downTagText = down.getTag();
                String[] downTagNames = downTagText.split(",");
                if (downTagNames != null && downTagNames.length > 0) {
                    List<String> downTags;
                    downTags = new ArrayList<String>();
                    for (int i = 0; i < downTagNames.length; i++) {
                        downTags.add(downTagNames[i]);
                    }
                    downTagLayout.setTags(downTags, false);
                }
            }
            // Runs on every layout pass and copies the up thumbnail's measured size onto the down
            // thumbnail so both panels match. It is only registered when a down item exists.
            upImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (up.getTitle() != null) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(upImage.getWidth(), upImage.getHeight());//获得上方图片的大小，再据此改变下方图片的大小
                        downImage.setLayoutParams(layoutParams);// 改变下方图片的大小
                    }
                }
            });
        } else {
            downLayout.setVisibility(View.GONE);
        }
        // Attached even when the down panel is hidden; a hidden view gets no taps, so this only
        // fires when a next article is shown.
        downInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentId = String.valueOf(down.getContent_id());
                imageUrl = down.getImg();
                shareBitmap = null;
                loadShareImage(imageUrl.startsWith("http") ? imageUrl : InfoConfig.imagesBaseUrl + imageUrl);
                comments = new ArrayList<>();
                scrollView.scrollTo(0, 0);
                initShareSdk();
                loadDetail();
                loadPages();
                loadComments();
                loadCollectionState();
            }
        });
    }

    /**
     * Converts dp to pixels using the screen density; adding 0.5 before truncation rounds to the
     * nearest pixel. For example, 15 dp at density 1.5 gives 22.5 + 0.5 = 23.
     */
    public int dp2px(Context context, int dpVal) {
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    /**
     * Renders the article. It sets the title, the body HTML in the WebView, the reading time, the
     * source and date, and the tags. It also stores title and summary for the share actions.
     */
    private void showDetail(final InfoDetail.DataBean detail) {
        if (detail.getTitle() != null && !detail.getTitle().equals("")) {
            headTitle.setText(detail.getTitle());
            titleView.setText(detail.getTitle());
            title = detail.getTitle();
        }
        if (detail.getNews_content() != null && !detail.getNews_content().equals("")) {
            //替换富文本的相对路径为完整的路径
            String html = detail.getNews_content();
            // Turns relative image paths into absolute ones. For example, src="/newscloud/a.jpg"
            // becomes src="<imagesBaseUrl>/newscloud/a.jpg". This is needed because the page is
            // loaded below with a null base URL, so relative paths would not reach the server.
            if(html.indexOf("/newscloud") != -1){
                html = html.replace("/newscloud",InfoConfig.imagesBaseUrl + "/newscloud");
            }
            //去掉站外链接
            if(html.indexOf("<a") != -1){
                // If any anchor matches the site pattern, every link is kept as it is. Otherwise
                // links are blanked in two passes, and each pattern stops at the first ">" on the
                // same line.
                Pattern pattern = Pattern.compile("<a(.*?)www.newssite(.*?)example");
                Matcher matcher = pattern.matcher(html);
                if (!matcher.find()) {
                    // First pass: an href containing "html" is replaced. For example, <a
                    // href="x.html"> becomes <a href=''>. The "." before html matches any
                    // character.
                    Pattern pageLinkPattern = Pattern.compile("href=(.*?).html(.*?)>");
                    Matcher pageLinkMatcher = pageLinkPattern.matcher(html);
                    html = pageLinkMatcher.replaceAll("href=''>").trim();
                    Pattern siteLinkPattern = Pattern.compile("href=(.*?)www.(.*?)>");
                    Matcher siteLinkMatcher = siteLinkPattern.matcher(html);
                    html = siteLinkMatcher.replaceAll("href='#'>").trim();
                }
            }

            //摘要为正文的纯文本
            summary = Html.fromHtml(detail.getNews_content()).toString();
            //自适应屏幕，单列显示
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            // Together with SINGLE_COLUMN, this makes wide content fit the screen width.
            webView.getSettings().setLoadWithOverviewMode(true);
            //web视图基于该html文件布局并做加载
            String mimType = "text/html; charset=utf-8";
            String utf = "utf-8";
            // A null base URL means relative links are not resolved against the news server, which
            // is why /newscloud paths were made absolute above.
            webView.loadDataWithBaseURL(null, html, mimType, utf, null);
            // This client injects the image-scaling script once the page finishes loading and
            // stops links from navigating.
            webView.setWebViewClient(new MyWebViewClient());
        }
        if (detail.getRead_num() != null && !detail.getRead_num().equals("")) {
            // Shows the server's read_num value inside a "need N minutes to read" label.
            String fullReadingTime = "需要阅读" + detail.getRead_num() + "分钟";
            readingTimeView.setText(fullReadingTime);
        }
        // Needs both the date and the source. The date must be at least ten characters long,
        // because only its first ten are kept.
        if (detail.getNews_date() != null && detail.getSource_name() != null && !detail.getNews_date().equals("") && !detail.getSource_name().equals("")) {
            String fullDate = detail.getNews_date().substring(0, 10);
            String authorFull = detail.getSource_name() + "/ " + fullDate;
            authorView.setText(authorFull);
        }
        if (detail.getTag() != null && !detail.getTag().equals("")) {
            String tagText = detail.getTag();
            String[] tagNames = tagText.split(",");
            if (tagNames != null && tagNames.length > 0) {
                List<String> tags;
                tags = new ArrayList<String>();
                for (int i = 0; i < tagNames.length; i++) {
                    tags.add(tagNames[i]);
                }
                tagList.setTags(tags, false);
            }
        }
    }

    //发表评论
    private void postComment() {
        // Posts the draft as a comment on the current article, then reloads the comment list once
        // it succeeds.
        String postCommentUrl = Config.apiBaseUrl + Config.userCommentPath;
        String comment = commentEdit.getText().toString();
        // The send button is already disabled for empty input; this return covers any other
        // caller.
        if (comment.equals("")) {
            return;
        }
        HttpParams params = new HttpParams();
        params.put("id", contentId);
        // Type "2" is sent with every comment and collection call in this activity for this kind
        // of content.
        params.put("type", "2");
        params.put("comment", comment);
        // The login check comes after the parameters are built, so a logged-out user gets only a
        // toast and no request is sent.
        if (userToken.equals("")) {
            ToolUtil.showToast(this, "请登录");
            return;
        }
        // HTTP Basic credentials using the token as the user name and "x" as the password, so the
        // header carries base64 of "<token>:x". NO_WRAP keeps a newline out of the header value.
        String tokenPair = userToken + ":x";
        String credentials = new String(Base64.encode(tokenPair.getBytes(), Base64.NO_WRAP));
        OkGo.<String>post(postCommentUrl)
                .tag(this)
                .headers("Authorization", "Basic " + credentials)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String rowJson = response.body();
                        Gson gson = new Gson();
                        // Success requires both HTTP 200 and envelope code "0". Any other reply is
                        // ignored without a message, and the draft is kept.
                        if (response.code() == 200 && gson.fromJson(rowJson, Result.class).getCode().toString().equals("0")) {
                            ToolUtil.showToast(InfoDetailActivity.this, "评论成功");
                            loadComments();
                            commentEdit.setText("");
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        //这里可以统一处理错误信息
                        Log.e("error", "错误异常" + response);
                    }
                });
    }

    //加载评论
    private void loadComments() {
        // Fetches the comment list and total for the current article and rebuilds the RecyclerView
        // adapter from it.
        String url = Config.apiBaseUrl + Config.textCommentPath;
        final String articleId = contentId;
        HttpParams params = new HttpParams();
        params.put("id", contentId);
        params.put("type", "2");
        OkGo.<String>get(url)
                .tag(this)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String rowJson = response.body();
                        Gson gson = new Gson();
                        // Same stale-reply check as the other loads, so comments for an article
                        // the user has left are not shown.
                        if (response.code() == 200 && articleId.equals(contentId)) {
                            CommentDetail commentDetail = gson.fromJson(rowJson, CommentDetail.class);
                            if (commentDetail.getCode() == 0) {
                                String totalComment = "全部评论(" + commentDetail.getData().getTotal() + ")";
                                commentCountView.setText(totalComment);
                                // The list and adapter are replaced outright rather than updated,
                                // which also discards the empty list set when switching articles.
                                comments = commentDetail.getData().getComment();
                                commentAdapter = new InfoDataAdapter(InfoDetailActivity.this,comments);
                                detailRecyclerView.setHasFixedSize(true);
                                // Nested scrolling is turned off so the list scrolls with the
                                // outer ScrollView instead of on its own; focus is turned off so
                                // it does not take focus from the page.
                                detailRecyclerView.setNestedScrollingEnabled(false);
                                detailRecyclerView.setFocusable(false);
                                detailRecyclerView.setLayoutManager(new LinearLayoutManager(InfoDetailActivity.this));
                                detailRecyclerView.setAdapter(commentAdapter);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        //这里可以统一处理错误信息
                        Log.e("error", "错误异常" + response);
                    }
                });
    }

    /**
     * Sends the checkbox's new state to the server. When logged out, it shows a toast and resets
     * the box to unchecked without sending anything.
     */
    private void toggleCollection() {
        if (userToken.equals("")) {
            ToolUtil.showToast(this, "请登录");
            collectionCheckBox.setChecked(false);
            return;
        }
        if (collectionCheckBox.isChecked()) {
            setCollection("1");
        } else {
            setCollection("0");
        }
    }

    /**
     * Sends action "1" to add the current article to the collection or "0" to remove it. It
     * returns false only when logged out and true once the request is sent; toggleCollection
     * ignores the result.
     */
    private boolean setCollection(final String action) {
        String url = Config.apiBaseUrl + Config.collectionPath;
        HttpParams params = new HttpParams();
        params.put("id", contentId);
        params.put("type", "2");
        params.put("action", action);
        // The token is encoded as Basic credentials the same way as in postComment.
        String tokenPair = userToken + ":x";
        if (userToken.equals("")) {
            ToolUtil.showToast(this, "请登录");
            return false;
        }
        String credentials = new String(Base64.encode(tokenPair.getBytes(), Base64.NO_WRAP));
        OkGo.<String>post(url)
                .tag(this)
                .headers("Authorization", "Basic " + credentials)
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String rowJson = response.body();
                        Gson gson = new Gson();
                        // Only HTTP 200 with envelope code "0" counts as success, and the toast
                        // names the action taken.
                        if (response.code() == 200 && gson.fromJson(rowJson, Result.class).getCode().toString().equals("0")) {
                            ToolUtil.showToast(InfoDetailActivity.this, action.equals("1") ? "已收藏" : "取消收藏");
                        } else {
                            // A refused request undoes the user's tap. For example, after a failed
                            // add (action "1") the box goes back to unchecked.
                            collectionCheckBox.setChecked(!action.equals("1"));
                        }
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        //这里可以统一处理错误信息
                        Log.e("error", "错误异常" + response);
                        // A network error undoes the tap in the same way.
                        collectionCheckBox.setChecked(!action.equals("1"));
                    }
                });
        return true;
    }

    /*
     * 检查是否有收藏
     */
    public void loadCollectionState() {
        String url = Config.apiBaseUrl + Config.collectionPath;
        final String articleId = contentId;
        HttpParams params = new HttpParams();
        params.put("from", contentId);
        params.put("end", contentId);
        params.put("type", "2");
        // When logged out, no request is made and the checkbox keeps whatever state it already
        // had.
        if(MyApp.token.equals("")){

        }
        else{
            // Reads the token from MyApp at call time, not from the userToken snapshot.
            String userToken = MyApp.token;
            String tokenPair = userToken + ":x";
            String credentials = new String(Base64.encode(tokenPair.getBytes(), Base64.NO_WRAP));
            OkGo.<String>get(url)
                    .tag(this)
                    .headers("Authorization", "Basic " + credentials)
                    .params(params)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.code() == 200 && articleId.equals(contentId)) {
                                String rowJson = response.body();
                                Gson gson = new Gson();
                                CollectuionData collectionData = gson.fromJson(rowJson, CollectuionData.class);
                                // An empty or missing detail array leaves the checkbox unchanged.
                                if(collectionData.getDetail()!=null&&collectionData.getDetail().length>0) {
                                    CollectuionList[] collectionLists = collectionData.getDetail();
                                    for (int i = 0; i < collectionLists.length; i++) {
                                        // Only groups whose type is "2" are searched; other groups
                                        // are skipped.
                                        if (collectionLists[i].getType().toString().equals("2")) {
                                            Integer[] collections = collectionLists[i].getCollection();
                                            for (int j = 0; j < collections.length; j++) {
                                                // Ids are compared as strings. With collections [5,
                                                // 12] and contentId "12", the box is unchecked at 5,
                                                // then checked at 12, and the inner loop stops. When
                                                // several type "2" groups have entries, the last of
                                                // them decides the final state.
                                                if (collections[j].toString().equals(contentId)) {
                                                    collectionCheckBox.setChecked(true);
                                                    break;
                                                } else {
                                                    collectionCheckBox.setChecked(false);
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            //这里可以统一处理错误信息
                            Log.e("error", "错误异常" + response);
                        }
                    });
        }
    }

    /*
     * 分享
     */
    public void ShowShare(View v) {
        shareLayout.setVisibility(View.VISIBLE);
        shareView.setVisibility(View.VISIBLE);
        StatusBarUtils.setStatusBarColor(this,R.color.color_title_bg_apl);
        Animation fadeInAnimation  = AnimationUtils.loadAnimation(this, R.anim.alpha_in );
        shareLayout.startAnimation(fadeInAnimation);
    }
    /**
     * Closes the share panel and restores the normal status bar colour.
     */
    public void HideShare(View v) {
        shareView.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
        StatusBarUtils.setStatusBarColor(this,R.color.color_title_bg);
    }
    /**
     * Closes the share panel without touching the status bar colour, and is used after a share is
     * sent or finishes.
     */
    public void hideShareMenu() {
        shareView.setVisibility(View.GONE);
        shareLayout.setVisibility(View.GONE);
    }
    /**
     * Shares a link to the current article to QQ with its title, summary and image. It records two
     * analytics events, one for this platform and one for all shares.
     */
    public void ShareQQ(View v){
        MobclickAgent.onEvent(this,"ShareQQ");
        MobclickAgent.onEvent(this,"Share");
        Bundle QQshareParams = new Bundle();
        QQshareParams.putInt("req_type", 1);
        QQshareParams.putString("title", title);
        QQshareParams.putString("summary", summary);
        // The link shared on every platform is InfoConfig.newsWebUrl followed by the article id.
        QQshareParams.putString("targetUrl", InfoConfig.newsWebUrl + contentId);
        // Uses absolute URLs as they are and joins relative paths to the images base URL.
        QQshareParams.putString("imageUrl", imageUrl != null && imageUrl.startsWith("http") ? imageUrl : InfoConfig.imagesBaseUrl + imageUrl);
        QQshareParams.putString("appName", "新闻助手");
        QQshareParams.putInt("cflag", 2);
        tencent.shareToQQ(this,QQshareParams,new ShareUiListener());

        //关闭分享弹窗函数
        hideShareMenu();
    }
    /**
     * Receives the QQ SDK's result; each outcome shows a toast and closes the share panel.
     */
    class ShareUiListener implements IUiListener {

        @Override
        public void onComplete(Object o) {
            ToolUtil.showToast(InfoDetailActivity.this,"分享成功");
            hideShareMenu();
        }

        @Override
        public void onError(UiError e) {
            Log.e("Share Error QQ",""+e.errorMessage);
            ToolUtil.showToast(InfoDetailActivity.this,"Share Error QQ");
            hideShareMenu();
        }

        @Override
        public void onCancel() {
            ToolUtil.showToast(InfoDetailActivity.this,"取消QQ分享");
            hideShareMenu();
        }
    };

    /**
     * Shares the article link to a WeChat chat through the Umeng share API. It needs the thumbnail
     * from loadShareImage; until that arrives, the user gets a retry toast instead.
     */
    public void ShareWechat(View v){
        MobclickAgent.onEvent(this,"ShareWechat");
        MobclickAgent.onEvent(this,"Share");
        if(shareBitmap!=null){
            // Makes a 100x100 copy for the link thumbnail and keeps it in scaledBitmap.
            scaledBitmap = Bitmap.createScaledBitmap(shareBitmap, 100, 100, true);
            UMImage image = new UMImage(this, scaledBitmap);
            UMWeb web = new UMWeb(InfoConfig.newsWebUrl + contentId);
            web.setTitle(title);//标题
            web.setThumb(image);  //缩略图
            web.setDescription(summary);//描述
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN)//传入平台
                    .withMedia(web)//分享内容
                    .setCallback(shareListener)//回调监听器
                    .share();
        }
        else{
            ToolUtil.showToast(this,"网络加载有点慢,请稍后重试");
        }
    }
    /**
     * Does the same as ShareWechat, but posts to WeChat Moments (WEIXIN_CIRCLE) instead of a chat.
     */
    public void ShareWechats(View v){
        MobclickAgent.onEvent(this,"ShareWechat");
        MobclickAgent.onEvent(this,"Share");
        if(shareBitmap!=null){
            scaledBitmap = Bitmap.createScaledBitmap(shareBitmap, 100, 100, true);
            UMImage image = new UMImage(this, scaledBitmap);
            UMWeb web = new UMWeb(InfoConfig.newsWebUrl + contentId);
            web.setTitle(title);//标题
            web.setThumb(image);  //缩略图
            web.setDescription(summary);//描述
            new ShareAction(this)
                    .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)//传入平台
                    .withMedia(web)//分享内容
                    .setCallback(shareListener)//回调监听器
                    .share();
        }
        else{
            ToolUtil.showToast(this,"网络加载有点慢,请稍后重试");
        }
    }
    /**
     * Shares to Weibo once both the thumbnail and the summary exist; buildTextObject calls
     * summary.substring, so sharing without a summary would throw.
     */
    public void ShareWeibo(View v){
        MobclickAgent.onEvent(this,"ShareWeibo");
        MobclickAgent.onEvent(this,"Share");
        if(shareBitmap!=null && summary!=null) {
            boolean hasText = true;
            boolean hasImage = true;
            shareWeibo(hasText, hasImage);
            hideShareMenu();
        }
        else{
            ToolUtil.showToast(this,"网络加载有点慢,请稍后重试");
        }
    }
    /**
     * Umeng share callbacks for both WeChat targets; each shows a long toast and leaves the share
     * panel open.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(InfoDetailActivity.this,"成功了",Toast.LENGTH_LONG).show();
        }
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(InfoDetailActivity.this,"失 败"+t.getMessage(),Toast.LENGTH_LONG).show();
        }
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(InfoDetailActivity.this,"取消  了",Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Loads a 100x100 center-cropped thumbnail and stores it in shareBitmap when it arrives. A
     * failed load leaves shareBitmap as it was, which is null after an article switch.
     */
    private void loadShareImage(String url) {
        Picasso.get().load(url).resize(100, 100).centerCrop().into(shareTarget = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                shareBitmap = bitmap;
            }
            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
            @Override
            public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            }
        });
    }
    /**
     * Appends the current time in milliseconds. For example, "a" gives "a" followed by the
     * millisecond count, and null gives only the count.
     */
    private String appendTimestamp(String str){
        if(str == null){
            return String.valueOf(System.currentTimeMillis());
        }
        return str+System.currentTimeMillis();
    }
    @Override
    public void onWbShareSuccess() {
        ToolUtil.showToast(this,"分享成功");
        hideShareMenu();
    }
    @Override
    public void onWbShareCancel() {
        ToolUtil.showToast(this,"分享取消");
        hideShareMenu();
    }
    /**
     * Unlike success and cancel, a failed Weibo share leaves the share panel open.
     */
    @Override
    public void onWbShareFail() {
        ToolUtil.showToast(this,"分享失败");
    }
    /**
     * Created once in initWeiboSdk; used to send messages and to read the result intent in
     * onNewIntent.
     */
    private WbShareHandler weiboShareHandler;
    /**
     * Builds the Weibo text by joining the title, at most the first 40 characters of the summary
     * and the article link, with no separators. A 25-character summary is used whole, while a
     * 100-character one is cut to 40.
     */
    private TextObject buildTextObject(){
        TextObject textObject = new TextObject();
        //标题 + 摘要前40字 + 文章链接
        textObject.text = title + summary.substring(0, Math.min(40, summary.length()))  + InfoConfig.newsWebUrl + contentId;
        textObject.title = title;
        textObject.actionUrl = InfoConfig.newsWebUrl +contentId;
        return textObject;
    }
    /**
     * Wraps the current share thumbnail; ShareWeibo has already checked that it is not null.
     */
    private ImageObject buildImageObject() {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(shareBitmap);
        return imageObject;
    }
    /**
     * Passes the flags straight through to sendWeiboMessage.
     */
    private void shareWeibo(boolean hasText, boolean hasImage) {
        sendWeiboMessage(hasText, hasImage);
    }
    /**
     * Attaches only the parts whose flags are set; ShareWeibo always sets both.
     */
    private void sendWeiboMessage(boolean hasText, boolean hasImage) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            weiboMessage.textObject = buildTextObject();
        }
        if (hasImage) {
            weiboMessage.imageObject = buildImageObject();
        }
        weiboShareHandler.shareMessage(weiboMessage, false);
    }
    /**
     * Page handling for the article WebView: scales images once loading ends and keeps link taps
     * from navigating.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            injectImageScale();
        }
        /**
         * Every URL returns true, so the WebView never leaves the article. This includes the ''
         * and '#' hrefs left by showDetail.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 拦截所有链接，不在WebView中打开
            if( url.equals("")){
                return true;
            }
            else{
                return true;
            }
        }
    }
    //让正文图片不超出屏幕宽度
    private void injectImageScale() {
        String js = "javascript:(function(){var objs = document.getElementsByTagName('img'); for(var i=0;i<objs.length;i++)  {var img = objs[i];" +
                "       img.style.maxWidth = '100%'; img.style.height = 'auto';  }})()";

        webView.loadUrl(js);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
