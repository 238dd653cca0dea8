package com.umeng.socialize;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import stubs.ShareIntents;

/**
 * Stand-in for Umeng share (com.umeng.socialize): share() hands the image, or the web page's title,
 * description and link, to WeChat (package com.tencent.mm) with an ACTION_SEND intent, then reports
 * onStart and onResult, or onError when WeChat is not installed.
 */
public class ShareAction {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private String text;
    private Bitmap image;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image.bitmap;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.text = web.title + "\n" + web.description + "\n" + web.url;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        if (ShareIntents.send(activity, WECHAT_PACKAGE, text, image)) {
            listener.onResult(platform);
        } else {
            listener.onError(platform, new Throwable("没有安装微信 (" + WECHAT_PACKAGE + ")"));
        }
    }
}
