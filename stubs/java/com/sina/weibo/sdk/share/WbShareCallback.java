package com.sina.weibo.sdk.share;

/**
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk): hears how a share to Weibo went.
 */
public interface WbShareCallback {

    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
