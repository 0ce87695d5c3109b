/*
 * Splash events adding onSkip and onTimeOver; QqjAdManager forwards both unchanged.
 */
package com.renlemex.ad.callback;

/**
 * 开屏广告回调
 */
public interface QqjSplashCallback extends QqjBaseAdCallback {

    void onSkip();

    void onTimeOver();
}
