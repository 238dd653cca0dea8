package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): set-up with the app key. Handing a message to the
 * Weibo app needs no key, so there is nothing to set up.
 */
public class WbSdk {

    public static void install(Context context, AuthInfo authInfo) {
    }
}
