package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK (com.tencent.tauth): hears how a share to QQ went.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
