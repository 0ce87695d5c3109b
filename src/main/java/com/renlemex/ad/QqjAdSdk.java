/*
 * Static entry point for the ad library. Init, release, app data lookup and the four show methods
 * pass their arguments to the QqjAdManager singleton, while the version and debug calls are
 * answered here. Each show method checks its arguments first and drops the request if any of them
 * is null, so no callback fires in that case.
 */
package com.renlemex.ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import app.ads.Logger;

import com.renlemex.ad.callback.QqjAdInitCallback;
import com.renlemex.ad.callback.QqjBannerCallback;
import com.renlemex.ad.callback.QqjNativeCallback;
import com.renlemex.ad.callback.QqjSplashCallback;
import com.renlemex.ad.callback.QqjVideoCallback;

import java.util.HashMap;

/**
 * 标准广告初始化类
 *
 */
public class QqjAdSdk {

    /**
     * sdk标准api初始化
     *
     * @param appId    appId
     * @param appData  媒体数据
     * @param context  context
     * @param callback 初始化回调
     */
    public static void init(String appId, HashMap<String, String> appData, Context context, QqjAdInitCallback callback) {
        QqjAdManager.getInstance().init(appId, appData, context, callback);
    }

    /**
     * 释放广告
     */
    public static void release(String appId) {
        // Release is keyed by the same appId that was given to init.
        QqjAdManager.getInstance().destroyAd(appId);
    }

    /**
     * 获取sdk版本号
     */
    public static String getSdkVersion() {
        // Fixed string literal, so it changes only when this line is edited.
        return "0.5.0";
    }

    /**
     * 设置是否开启log
     *
     * @param enable true开启，false关闭
     */
    public static void enableDebug(boolean enable) {
        // Writes a static field on Logger, so the switch applies to the whole process and not to
        // one appId.
        Logger.enabled = enable;
    }

    public static HashMap<String, String> getAppData(String appId) {
        return QqjAdManager.getInstance().getAppDataMap(appId);
    }

    /**
     * 获取配置数据
     */
    public static String getTheData(String appId, Context context) {
        return QqjAdManager.getInstance().getNovelData(appId, context);
    }

    /**
     * 开屏广告
     */
    public static void showSplashAd(QqjAdConf config, ViewGroup container, Activity mActivity, QqjSplashCallback callback) {
        // All four arguments must be non-null. Otherwise the call returns without reaching the
        // manager and the callback is never invoked.
        if (config != null && container != null && mActivity != null && callback != null) {
            QqjAdManager.getInstance().showSplash(config, container, mActivity, callback);
        }
    }

    /**
     * 横幅广告
     */
    public static void showBannerAd(QqjAdConf config, Activity mActivity, QqjBannerCallback adCallback) {
        // Same silent guard as the splash call, without the container, which banner display does
        // not take here.
        if (config != null && mActivity != null && adCallback != null) {
            QqjAdManager.getInstance().showBanner(config, mActivity, adCallback);
        }
    }

    /**
     * 视频广告
     */
    public static void showVideoAd(QqjAdConf config, Activity mActivity, QqjVideoCallback adCallback) {
        if (config != null && mActivity != null && adCallback != null) {
            QqjAdManager.getInstance().showVideo(config, mActivity, adCallback);
        }
    }

    /**
     * 信息流模板广告
     */
    public static void showNativeAd(QqjAdConf config, Activity mActivity, QqjNativeCallback callback) {
        if (config != null && mActivity != null && callback != null) {
            QqjAdManager.getInstance().showNative(config, mActivity, callback);
        }
    }

}
