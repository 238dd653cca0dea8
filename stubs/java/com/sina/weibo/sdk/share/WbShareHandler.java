package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import stubs.ShareIntents;

/**
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): shareMessage hands the text and image to Weibo
 * (package com.sina.weibo) with an ACTION_SEND intent. The Weibo app sends no answer back, so the
 * outcome goes straight to the activity when it is a WbShareCallback: success once the intent is
 * handed over, fail when Weibo is not installed. doResultIntent thus never has a result to report.
 */
public class WbShareHandler {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void registerApp() {
    }

    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
        String text = message.textObject != null ? message.textObject.text : null;
        Bitmap image = null;
        if (message.imageObject != null) {
            byte[] data = message.imageObject.imageData;
            image = BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        boolean sent = ShareIntents.send(activity, WEIBO_PACKAGE, text, image);
        if (activity instanceof WbShareCallback) {
            if (sent) {
                ((WbShareCallback) activity).onWbShareSuccess();
            } else {
                ((WbShareCallback) activity).onWbShareFail();
            }
        }
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
    }
}
