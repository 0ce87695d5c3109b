package com.renlemex.sdk.callback;

/**
 * 任务完成回调
 */
public interface QqjSdkTaskCallback {

    /**
     * @param coins 获得的金币
     */
    void onFinish(int coins);
}
