/*
 * Requests one splash ad and places its view into the container the caller supplies. load checks
 * its inputs in order and reports setup errors through onError only once the callback is known. It
 * then starts loadSplashAd and calls onRequest. When the ad arrives, the request id is reported,
 * interaction events are forwarded one-to-one to the callback, and the splash view replaces the
 * container's contents. Load errors and timeouts become onError, with the SDK's code or a timeout
 * code.
 */
package ad.reward;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.ad.base.AdLoader;
import app.ad.base.BaseAdProvider;

import app.ads.Logger;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;
import com.renlemex.ad.callback.QqjSplashCallback;
import com.renlemex.conf.QqjError;

/**
 * 穿山甲广告
 */
public class TtSplashLoader implements AdLoader<QqjSplashCallback> {
    public TTAdNative adNative;
    public BaseAdProvider.RequestIdListener requestIdListener;
    /**
     * Set in load and read later inside the SDK callback, so the same container must still be
     * usable when the ad arrives.
     */
    public ViewGroup container;
    public QqjSplashCallback callback;
    public Activity activity;

    public TtSplashLoader(TTAdManager adManager, Activity activity, BaseAdProvider.RequestIdListener requestIdListener) {
        this.activity = activity;
        this.requestIdListener = requestIdListener;
        if (adManager != null) {
            adNative = adManager.createAdNative(activity);
        }
    }

    /**
     * Nothing to release here: the loader keeps no ad object, and the splash view lives in the
     * container.
     */
    @Override
    public void destroy() {

    }

    @Override
    public boolean load(QqjAdItem qqjAdItem, QqjAdConf qqjAdConf, ViewGroup viewGroup, QqjSplashCallback qqjSplashCallback) {
        // A missing callback, container or activity returns false silently, since there is nothing
        // to report to yet. The later checks do report through onError.
        if (qqjSplashCallback == null || viewGroup == null || activity == null) {
            return false;
        }
        container = viewGroup;
        callback = qqjSplashCallback;
        if (adNative == null) {
            callback.onError(QqjError.CODE_AD_OBJ_ERROR, "广告对象异常~");
            return false;
        }
        if (qqjAdConf == null) {
            callback.onError(QqjError.CODE_CONF_NULL, "广告请求参数不能为空~");
            return false;
        }
        // The requested image size is fixed at 1080 by 1920 whatever qqjAdConf holds. The config
        // is only null-checked above.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(qqjAdItem.codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.log("onError");
                callback.onError(code, message);
            }

            @Override
            public void onTimeout() {
                Logger.log("onTimeout");
                callback.onError(QqjError.CODE_AD_LOAD_TIMEOUT, "广告加载请求超时了~");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                Logger.log("onSplashAdLoad");

                // Unlike the express loaders, the id is reported once, when the ad loads, not on
                // each show or click.
                if (requestIdListener != null) {
                    requestIdListener.onRequestId((String) ttSplashAd.getMediaExtraInfo().get("request_id"));
                }

                // Events pass straight through with no once-only gating, so repeated SDK events
                // reach the callback each time.
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Logger.log("onAdClicked");
                        callback.onClick();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Logger.log("onAdShow");
                        callback.onShow();
                    }

                    @Override
                    public void onAdSkip() {
                        Logger.log("onAdSkip");
                        callback.onSkip();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Logger.log("onAdTimeOver");
                        callback.onTimeOver();
                    }
                });

                // The download listener is attached only when the interaction type equals 4. It
                // only logs progress, and none of its events reach the callback.
                if (ttSplashAd.getInteractionType() == 4) {
                    ttSplashAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            Logger.log("onIdle");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger.log("onDownloadActive");
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger.log("onDownloadPaused");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger.log("onDownloadFailed");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Logger.log("onDownloadFinished");
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Logger.log("onInstalled");
                        }
                    });
                }

                // When the activity is finishing, the view is not attached at all. Otherwise
                // removeAllViews clears the container so that the splash view is its only child.
                if (!activity.isFinishing()) {
                    View view = ttSplashAd.getSplashView();
                    container.removeAllViews();
                    container.addView(view);
                }
            }
        }, 1500);

        // Called once the request has been handed to the SDK. Returning true means only that a
        // request started.
        callback.onRequest();

        return true;
    }
}
