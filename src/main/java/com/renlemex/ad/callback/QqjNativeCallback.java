/*
 * Native-ad events, same shape as banner: onLoad passes the view to attach.
 */
package com.renlemex.ad.callback;

import android.view.View;

/**
 * 信息流广告回调
 */
public interface QqjNativeCallback extends QqjBaseAdCallback {

    void onLoad(View adView);

    void onClose();
}
