/*
 * Events from a video end page; none carries data, only the action.
 */
package com.renlemex.ad.callback;

/**
 * 视频播放结束页回调
 */
public interface QqjOnPlayFinshCallback {

    void click();

    void close();

    void rePlay();
}
