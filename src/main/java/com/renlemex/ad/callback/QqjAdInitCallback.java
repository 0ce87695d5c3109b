/*
 * QqjAdManager.init calls exactly one of these per request; onFail carries a QqjError code.
 */
package com.renlemex.ad.callback;

/**
 * 广告 SDK 初始化回调
 */
public interface QqjAdInitCallback {

    void onSuccess();

    void onFail(int code, String msg);
}
