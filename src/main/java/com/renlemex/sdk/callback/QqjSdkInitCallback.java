/*
 * Reports SDK setup: onSuccess, or onFail with a code and message.
 */
package com.renlemex.sdk.callback;

/**
 * SDK 初始化回调
 */
public interface QqjSdkInitCallback {

    void onSuccess();

    void onFail(int code, String msg);
}
