/*
 * Events every ad kind shares; findPosition and findProvider report through onError.
 */
package com.renlemex.ad.callback;

/**
 * 广告回调基类
 */
public interface QqjBaseAdCallback {

    void onRequest();

    void onError(int code, String msg);

    void onClick();

    void onShow();
}
