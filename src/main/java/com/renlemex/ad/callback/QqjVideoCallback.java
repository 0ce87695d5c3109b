/*
 * Rewarded-video events; QqjAdManager forwards each, including onSettle's reward, unchanged.
 */
package com.renlemex.ad.callback;

/**
 * 激励视频回调
 */
public interface QqjVideoCallback extends QqjBaseAdCallback {

    /**
     * 结算，reward 为观看的秒数
     */
    void onSettle(int reward);

    void onVideoFinish();

    void onSkip();

    void onClose();
}
