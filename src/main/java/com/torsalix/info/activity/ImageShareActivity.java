/*
 * Shows a shared news item as a card with title, body, time and optional index figures, then sends
 * a snapshot of that card to WeChat chat or moments, QQ or Weibo. The intent extras must already
 * be stored by initLayout when bindViews runs, because bindViews formats the index figures from
 * them. initData then splits the text into title and body. Each share button first recaptures the
 * scroll content into shareBitmap. WeChat goes through the Umeng ShareAction, QQ needs the PNG
 * written to external storage first (behind a storage-permission prompt), and Weibo sends text
 * plus bitmap through its own handler, whose reply returns through onNewIntent.
 */
package com.torsalix.info.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsalix.info.R;
import com.torsalix.info.base.BaseActivity;
import com.torsalix.info.base.MyApp;
import com.torsalix.info.service.Constants;
import com.torsalix.info.utils.ToolUtil;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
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

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Acts as its own click listener, Weibo result callback and EasyPermissions callback, so results
 * from each path come back to methods of this activity.
 */
public class ImageShareActivity extends BaseActivity implements View.OnClickListener,
        WbShareCallback, EasyPermissions.PermissionCallbacks {

    /**
     * Values for the KEY_SHARE_TYPE extra; initShareSdks reads that extra into shareType and falls
     * back to TYPE_SESSION when it is absent.
     */
    public static final int TYPE_SESSION = 1;
    public static final int TYPE_TIMELINE = 2;
    public static final String KEY_SHARE_TYPE = "key_share_type";

    /**
     * Public and static, so it can be reached without an instance; each initShareSdks call
     * replaces it with a freshly created WeChat API registered under the app id.
     */
    public static IWXAPI wxApi;
    private static final int REQUEST_CODE_SETTINGS = 100;

    private WbShareHandler weiboShareHandler;
    private Intent intent;  //上一页面传来的值
    private LinearLayout sessionButton;     //分享到微信好友
    private LinearLayout timelineButton;    //分享到朋友圈
    private LinearLayout qqButton;          //分享到QQ
    private LinearLayout weiboButton;       //分享到微博
    private Bitmap shareBitmap; //最终分享图片
    private Bitmap thumbBitmap = null;  //缩略图
    private ScrollView scrollView;
    private TextView contentText;
    private TextView titleText;
    private TextView timeText;
    private TextView lastIndexText;
    private TextView priceText;
    private TextView roseText;

    private int shareType = TYPE_SESSION;
    private String shareTime = "";
    private String shareContent = "";
    private String shareTitle = "";
    private String lastIndex = "";
    private String indexPrice = "";
    private String indexRose = "";
    private String indexOpen = "";
    private ImageView shareIndexImage;
    private boolean shareFlag = false;
    /**
     * Request code for the storage prompt in saveAndShareQq; EasyPermissions hands it back to
     * onPermissionsGranted or onPermissionsDenied.
     */
    private static final int REQUEST_CODE_STORAGE = 123;
    /**
     * PNG of the latest capture, kept in a field so onPermissionsGranted can still save and share
     * it after the permission dialog returns.
     */
    private byte[] pngBytes;
    private Tencent tencent;
    private ShareUiListener qqListener;
    private ImageView shareImageView;
    private String shareImagePath;
    /**
     * Path of the saved PNG that shareToQq hands to QQ; saveImage sets it to an empty string when
     * external storage is not mounted.
     */
    private String localImagePath;

    @Override
    protected void initLayout() {
        // The share clients are created here, ahead of the layout, so the Weibo handler exists
        // before any button tap or onNewIntent delivery can reach it.
        initShareSdks();

        // Must run before setContentView in registerToContainer, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        intent = getIntent();
        if (intent == null) {
            finish();
        }
        shareContent = intent.getStringExtra("content");
        shareTime = intent.getStringExtra("time");
        // The index extras may be missing; bindViews skips each one that is null or empty.
        lastIndex = intent.getStringExtra("index_last");
        indexPrice = intent.getStringExtra("index_price");
        indexRose = intent.getStringExtra("index_rose");
        indexOpen = intent.getStringExtra("index_open");
    }

    @Override
    protected void registerToContainer(Bundle savedInstanceState) {
        setContentView(R.layout.activity_image_share);
        // bindViews reads lastIndex, indexPrice, indexRose and indexOpen, so the extras stored in
        // initLayout must already be set.
        bindViews();
        MyApp.shareActivityName = "ImageShareActivity";
    }

    @Override
    protected void initData() {
        // HTML entities are decoded before the bracket search, so both the search and the
        // displayed text work on the real characters.
        shareContent = ToolUtil.unescapeHtml(shareContent);

        //解析标题【】
        int startIndex = shareContent.indexOf("【");
        int endIndex = shareContent.indexOf("】");
        // For example, "【Gold up】\nPrices rose" gives title "Gold up" and body "Prices rose".
        // Without both brackets, the whole text goes into titleText in a normal 15sp style, and
        // contentText keeps its layout text.
        if (startIndex != -1 && endIndex != -1) {
            shareTitle = shareContent.substring(startIndex + 1, endIndex);
            shareContent = shareContent.substring(endIndex + 1, shareContent.length());
            // Only one leading newline is dropped; text that ends right after the closing bracket
            // leaves an empty body.
            if (shareContent.length() > 0 && shareContent.substring(0, 1).equals("\n")) {
                shareContent = shareContent.substring(1, shareContent.length());
            }
            titleText.setText(shareTitle);
            contentText.setText(shareContent);
        } else {
            titleText.setText(shareContent);
            titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            titleText.setTextSize(15);
        }
        timeText.setText(shareTime);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Passes the Weibo client's reply to this activity's onWbShareSuccess, onWbShareCancel or
        // onWbShareFail.
        weiboShareHandler.doResultIntent(intent, this);
    }

    private void initShareSdks(){
        // 微博授权信息
        AuthInfo authInfo = new AuthInfo(this, Constants.WEIBO_APP_KEY, Constants.WEIBO_REDIRECT_URL, Constants.WEIBO_SCOPE);
        // The SDK is installed with the auth info before the share handler is created and
        // registered.
        WbSdk.install(this, authInfo);
        // The null check keeps a single handler if initShareSdks runs again on this instance.
        if (weiboShareHandler == null){
            weiboShareHandler = new WbShareHandler(this);
        }
        weiboShareHandler.registerApp();

        wxApi = WXAPIFactory.createWXAPI(this, Constants.WECHAT_APP_ID, true);
        //qq分享
        tencent = Tencent.createInstance(Constants.QQ_APP_ID, getApplicationContext());
        shareType = getIntent().getIntExtra(KEY_SHARE_TYPE, TYPE_SESSION);
        wxApi.registerApp(Constants.WECHAT_APP_ID);
    }

    /**
     * Saves the PNG and goes on to share it to QQ right away when storage permission is held.
     * Otherwise it shows a rationale prompt, and the share continues in onPermissionsGranted with
     * the same bytes kept in pngBytes.
     */
    private void saveAndShareQq(byte[] bytes) {
        String[] permission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, permission)) {
            try {
                // On any failure while writing the file, the QQ share is skipped and a failure
                // toast is shown.
                saveImage("xingwen_share", bytes);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this,
                    REQUEST_CODE_STORAGE, permission)
                    .setRationale("分享QQ需要开启存储权限，确认去开启？")
                    .setPositiveButtonText("确认")
                    .setNegativeButtonText("取消")
                    .build());
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The request code is not checked, so any grant saves pngBytes and triggers the QQ share.
        try {
            saveImage("xingwen_share", pngBytes);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After a "don't ask again" denial, only the system settings screen can grant the
        // permission; an ordinary denial does nothing, and the user can tap QQ again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Binds the card views and wires the four share buttons to onClick. It formats the index
     * figures from the intent extras and sizes the top image once layout gives it a width.
     */
    private void bindViews() {
        scrollView = (ScrollView) findViewById(R.id.img_scrollView);
        sessionButton = (LinearLayout)findViewById(R.id.btn_seesion);
        sessionButton.setOnClickListener(this);
        timelineButton = (LinearLayout)findViewById(R.id.btn_timeline);
        timelineButton.setOnClickListener(this);
        qqButton =(LinearLayout)findViewById(R.id.btn_qq);
        qqButton.setOnClickListener(this);
        weiboButton =(LinearLayout)findViewById(R.id.btn_weibo);
        weiboButton.setOnClickListener(this);
        contentText = (TextView)findViewById(R.id.tv_share_content);
        titleText = (TextView)findViewById(R.id.tv_share_title);
        timeText = (TextView)findViewById(R.id.tv_share_time);
        shareImageView = (ImageView)findViewById(R.id.share_img);
        lastIndexText = (TextView)findViewById(R.id.tv_index_last);
        priceText = (TextView)findViewById(R.id.tv_index_price);
        roseText = (TextView)findViewById(R.id.tv_index_rose);
        shareIndexImage = (ImageView)findViewById(R.id.img_share);
        Double dLast = null;
        Double dPrice = null;
        Double dRose = null;
        Double dOpen = null;
        // A null or empty extra leaves its value null; a non-numeric string makes
        // Double.parseDouble throw NumberFormatException.
        if (lastIndex != null && !lastIndex.equals("")) {
            dLast = ToolUtil.roundValue(Double.parseDouble(lastIndex), 2, true);
        }
        if (indexPrice != null && !indexPrice.equals("")) {
            dPrice = ToolUtil.roundValue(Double.parseDouble(indexPrice), 2, true);
        }
        if (indexRose != null && !indexRose.equals("")) {
            dRose = ToolUtil.roundValue(Double.parseDouble(indexRose), 2, true);
        }
        if (indexOpen != null && !indexOpen.equals("")) {
            dOpen = Double.parseDouble(indexOpen);
        }
        String sign = "";
        // Without an index the card keeps the layout's empty index texts.
        if (dLast != null && dOpen != null) {
            // With last 3105.2 and open 3100, the texts get a "+ " prefix and keep their layout
            // colours. A last value equal to or below the open gets no prefix, is recoloured with
            // item_bad_click, and shows the down image.
            if (dLast > dOpen) {
                sign = "+ ";
            } else {
                lastIndexText.setTextColor(getResources().getColor(R.color.item_bad_click));
                priceText.setTextColor(getResources().getColor(R.color.item_bad_click));
                roseText.setTextColor(getResources().getColor(R.color.item_bad_click));
                shareIndexImage.setBackgroundResource(R.drawable.share_index_down);
            }
            // For example, last 3105.2 shows as "3105.2 点", and price 5.2 with the up sign shows
            // as "+ 5.2".
            lastIndexText.setText(dLast + " 点");
            priceText.setText(sign + dPrice);
            roseText.setText(sign + dRose + " %");
        }
        // The listener is never removed, so every layout pass recomputes the image height from the
        // current width.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The image keeps the drawable's aspect ratio but is capped at 250dp. For example,
                // a 1080px-wide view, a 750×300 drawable and density 3 give ratio 1.44 and a
                // scaled height of 432. That is below the 750px cap, so 432 is used.
                int height = dpToPx(ImageShareActivity.this, 250);
                Drawable drawable = getResources().getDrawable(R.drawable.img_share_top);
                float ratio = (float)shareImageView.getWidth() / drawable.getMinimumWidth();
                int scaledHeight = (int)(ratio * drawable.getMinimumHeight());
                if (scaledHeight <= height) {
                    height = scaledHeight;
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, height);
                shareImageView.setLayoutParams(params);
            }
        });
    }

    public int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 250dp at density 1.5 gives
        // 375.5, which becomes 375.
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * 全屏截图
     * @param  scrollView
     */
    public void captureScrollView(ScrollView scrollView){
        // Child heights are summed so the bitmap spans the whole scroll content, not just the
        // visible viewport.
        int height = 0;

        for (int i = 0; i < scrollView.getChildCount(); i++) {

            height += scrollView.getChildAt(i).getHeight();
            // RGB_565 has no alpha channel and a new bitmap starts black, so the white backgrounds
            // keep transparent areas from coming out black.
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
        }

        shareBitmap = Bitmap.createBitmap(scrollView.getWidth(), height,
                Bitmap.Config.RGB_565);
        final Canvas canvas = new Canvas(shareBitmap);
        scrollView.draw(canvas);
    }

    /**
     * Writes the bytes to external storage under an xingwenzixun folder and then shares the file
     * to QQ. Failures to write propagate as exceptions to the caller, which shows a toast.
     */
    public void saveImage(String bitName, byte[] data) throws Exception {
        // 首先保存图片
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = Environment.getExternalStorageDirectory();
            String path = file.getCanonicalPath() + "/" + "xingwenzixun";
            File appDir = new File(path);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }
            FileOutputStream outputStream = new FileOutputStream(path + "/" + bitName);
            outputStream.write(data);
            outputStream.close();
            // With bitName "xingwen_share", as both callers pass, this is the path of the file
            // just written.
            localImagePath = path + "/xingwen_share";
            // The QQ share starts only after the file is fully written and closed.
            shareToQq();
        } else {
            localImagePath = "";
        }
    }

    /**
     * Reports the outcome of a QQ share with a toast; on error it shows the SDK's own message.
     */
    class ShareUiListener implements IUiListener {

        @Override
        public void onCancel() {
            Toast.makeText(ImageShareActivity.this,"取消QQ分享",Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object object) {
            Toast.makeText(ImageShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(UiError uiError) {
            Toast.makeText(ImageShareActivity.this, uiError.errorMessage.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 微信分享
     * @param shareType 0 为微信好友，其他为朋友圈
     */
    public void shareToWechat(final int shareType) {
        MobclickAgent.onEvent(ImageShareActivity.this, "ShareWechat");
        MobclickAgent.onEvent(ImageShareActivity.this,"Share");
        // The 100×100 thumbnail is scaled without keeping the card's aspect ratio.
        thumbBitmap = Bitmap.createScaledBitmap(shareBitmap, 100, 100, true);
        final UMImage thumb =  new UMImage(this, thumbBitmap);
        final UMImage image =  new UMImage(this,shareBitmap);
        image.setThumb(thumb);
        // Umeng recompresses the full image as JPEG by quality before handing it to WeChat.
        image.compressStyle = UMImage.CompressStyle.QUALITY;
        image.compressFormat = Bitmap.CompressFormat.JPEG;
        new ShareAction(ImageShareActivity.this)
                .setPlatform(shareType == 0 ? SHARE_MEDIA.WEIXIN:SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(image)
                .setCallback(umShareListener).share();
    }

    /**
     * 分享给微信好友
     */
    public void shareToSession() {
        shareToWechat(0);
    }

    public  void shareToTimeline() {
        shareToWechat(1);
    }

    /**
     * 分享到qq
     */
    public void shareToQq() {
        MobclickAgent.onEvent(ImageShareActivity.this, "ShareQQ");
        MobclickAgent.onEvent(ImageShareActivity.this,"Share");
        Bundle params = new Bundle();
        // QQ reads the image from this local file path, which is why saveImage must run first.
        params.putString("imageLocalUrl",localImagePath);
        params.putString("appName", "星闻资讯");
        params.putInt("req_type", 5);
        tencent.shareToQQ(this, params, new ShareUiListener());
    }

    /**
     * 分享微博的方法
     */
    public void shareToWeibo() {
        MobclickAgent.onEvent(ImageShareActivity.this, "ShareWeibo");
        MobclickAgent.onEvent(ImageShareActivity.this,"Share");
        // Both flags are true, so the Weibo message always carries the body text and the bitmap.
        boolean hasText = true;
        boolean hasImage = true;

        shareWeiboContent(hasText, hasImage);
    }

    public void OnCancelClick(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Each tap takes a new capture, because buildImageObject recycles the previous bitmap
        // after a Weibo share.
        captureScrollView(scrollView);
        switch (v.getId()) {
            case R.id.btn_seesion:
                if (shareBitmap != null) {
                    shareToSession();
                }
                break;
            case R.id.btn_timeline:
                if (shareBitmap != null) {
                    shareToTimeline();
                }
                break;
            case R.id.btn_qq:
                MobclickAgent.onEvent(ImageShareActivity.this, "ShareQQ");
                MobclickAgent.onEvent(ImageShareActivity.this,"Share");
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                pngBytes = output.toByteArray();
                saveAndShareQq(pngBytes);

                break;
            case R.id.btn_weibo:
                MobclickAgent.onEvent(ImageShareActivity.this, "ShareWeibo");
                MobclickAgent.onEvent(ImageShareActivity.this,"Share");
                if (shareBitmap != null) {
                    shareToWeibo();
                }
                break;

            default:
                break;
        }
    }

    //微博分享结果回调
    @Override
    public void onWbShareSuccess() {
        ToolUtil.showToast(this, "分享成功");
        // Only a successful Weibo share closes the screen; cancel and failure leave it open so the
        // user can retry.
        finish();
    }

    @Override
    public void onWbShareCancel() {
        ToolUtil.showToast(this, "分享取消");
    }

    @Override
    public void onWbShareFail() {
        ToolUtil.showToast(this, "分享失败");
    }

    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject buildTextObject() {
        TextObject textObject = new TextObject();
        // Title and text both take the body, since initData has already removed the bracketed
        // title from shareContent.
        textObject.text = shareContent;
        textObject.title = shareContent;
        textObject.actionUrl = "http://www.xingwen.example";
        return textObject;
    }

    /**
     * 创建图片消息对象。
     *
     * @return 图片消息对象。
     */
    private ImageObject buildImageObject() {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(shareBitmap);
        // The bitmap is recycled right after it is handed to the image object and cannot be drawn
        // again. onClick captures a new one before the next share.
        shareBitmap.recycle();
        return imageObject;
    }

    /**
     *
     * @param hasText   分享的内容是否有文本
     * @param hasImage  分享的内容是否有图片
     */
    private void shareWeiboContent(boolean hasText, boolean hasImage) {

        sendWeiboMessage(hasText, hasImage);
    }

    /**
     * 第三方应用发送请求消息到微博，唤起微博分享界面。
     * @see #shareWeiboContent(boolean, boolean)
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

    /*--------------------------------友盟--------------------------*/

    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA shareMedia) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(ImageShareActivity.this,"成功了",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(ImageShareActivity.this,"失 败"+t.getMessage(),Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(ImageShareActivity.this,"取消"+"  了",Toast.LENGTH_LONG).show();
        }
    };

    /*-----------------------------------------------------------*/

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the last capture and thumbnail when the screen closes.
        if (shareBitmap != null) {
            shareBitmap.recycle();
        }
        if (thumbBitmap != null) {
            thumbBitmap.recycle();
        }
    }


}
