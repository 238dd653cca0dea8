package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import stubs.ShareIntents;

/**
 * Stand-in for the Tencent QQ SDK (com.tencent.tauth): shareToQQ hands the local image
 * ("imageLocalUrl", for "req_type" 5) or the "title", "summary" and "targetUrl" of a link to QQ
 * (package com.tencent.mobileqq) with an ACTION_SEND intent, then reports onComplete, or onError when
 * QQ is not installed.
 */
public class Tencent {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final int REQ_TYPE_IMAGE = 5;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        boolean sent;
        if (params.getInt("req_type") == REQ_TYPE_IMAGE) {
            sent = ShareIntents.send(activity, QQ_PACKAGE, null, BitmapFactory.decodeFile(params.getString("imageLocalUrl")));
        } else {
            sent = ShareIntents.send(activity, QQ_PACKAGE,
                    params.getString("title") + "\n" + params.getString("summary") + "\n" + params.getString("targetUrl"), null);
        }
        if (sent) {
            listener.onComplete(null);
        } else {
            listener.onError(new UiError(-1, "没有安装QQ (" + QQ_PACKAGE + ")", null));
        }
    }
}
