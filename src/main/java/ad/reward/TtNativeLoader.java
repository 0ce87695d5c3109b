/*
 * Loads one native express ad and relays its events to a QqjNativeCallback. It follows the banner
 * loader's sequence: request, take the first ad, bind listeners, render, and deliver the rendered
 * view through onLoad. Unlike the banner, the rendered view keeps the layout the SDK produced, and
 * only its background is set. onRequest fires right after the request is issued. Empty answers,
 * load errors and render failures all end in onError.
 */
package ad.reward;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import app.ad.base.AdLoader;
import app.ad.base.BaseAdProvider;

import app.ads.Logger;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;
import com.renlemex.ad.R;
import com.renlemex.ad.callback.QqjNativeCallback;
import com.renlemex.conf.QqjError;

import java.util.List;

public class TtNativeLoader implements AdLoader<QqjNativeCallback> {
    public TTNativeExpressAd expressAd;
    public TTAdNative adNative;
    public BaseAdProvider.RequestIdListener requestIdListener;
    /**
     * Each flag lets its event through once and then closes, so onClick and onShow reach the
     * callback at most once per loader instance. Nothing resets them on a later load.
     */
    public boolean clickEnabled = true;
    public boolean showEnabled = true;
    public Activity activity;
    public QqjNativeCallback callback;

    public TtNativeLoader(TTAdManager adManager, Activity activity, BaseAdProvider.RequestIdListener requestIdListener) {
        this.activity = activity;
        this.requestIdListener = requestIdListener;
        if (adManager != null) {
            adNative = adManager.createAdNative(activity);
        }
    }

    @Override
    public void destroy() {
        // Frees only the last ad stored by onNativeExpressAdLoad. A loader that never got an ad
        // has nothing to release.
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    public boolean load(QqjAdItem qqjAdItem, QqjAdConf adConf, ViewGroup viewGroup, QqjNativeCallback qqjNativeCallback) {
        // Returns false with no callback when the callback or the activity is null. viewGroup is
        // not used, because the rendered view is returned through onLoad.
        if (qqjNativeCallback != null && activity != null) {
            callback = qqjNativeCallback;
            // Requests one ad sized from the config, vertical, with auto play on. The load
            // sequence and prime rit are passed as fixed constants.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(qqjAdItem.codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(adConf.getWidth(), adConf.getHeight())
                    .setAdloadSeq(1)
                    .setIsAutoPlay(true)
                    .setPrimeRit("22")
                    .setOrientation(TTAdConstant.VERTICAL)
                    .build();
            adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                }


                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    if (list == null || list.size() == 0) {
                        if (callback != null) {
                            callback.onError(QqjError.CODE_AD_NOT_FOUND, "请求到的数据为空~");
                        }
                    } else {
                        // Only the first ad of the list is kept. Listeners are bound before
                        // render() so the render outcome reaches onRenderSuccess or onRenderFail.
                        expressAd = list.get(0);
                        bindListener();
                        expressAd.render();
                    }
                }
            });

            // Called on the parameter rather than the field. Both refer to the same object,
            // because it was just assigned above.
            qqjNativeCallback.onRequest();
            return true;
        }
        return false;
    }

    public final void bindListener() {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (requestIdListener != null && expressAd != null) {
                    // The request id is pushed on every click and show, before the once-only
                    // check, read from the media extra info key request_id.
                    requestIdListener.onRequestId((String) expressAd.getMediaExtraInfo().get("request_id"));
                }
                if (clickEnabled && callback != null && expressAd != null) {
                    clickEnabled = false;
                    callback.onClick();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                if (requestIdListener != null && expressAd != null) {
                    requestIdListener.onRequestId((String) expressAd.getMediaExtraInfo().get("request_id"));
                }
                if (showEnabled && callback != null) {
                    showEnabled = false;
                    callback.onShow();
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                Logger.log("onRenderFail: " + msg + " code:" + code);
                if (callback != null) {
                    callback.onError(code, msg);
                }
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (callback != null && expressAd != null && view != null) {
                    // Layout is left as the SDK gave it. Only the background is changed before
                    // onLoad hands the view to the caller.
                    view.setBackgroundColor(activity.getResources().getColor(R.color.ffffff));
                    callback.onLoad(view);
                }
            }
        });
        //dislike设置
        bindDislikeCallback(false);
    }

    /**
     * 设置dislike功能
     *
     * @param custom
     */
    public final void bindDislikeCallback(boolean custom) {
        expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            // Picking a dislike reason is reported as a close. onCancel and onRefuse report
            // nothing, and the ad stays.
            @Override
            public void onSelected(int position, String value) {
                if (callback != null) {
                    callback.onClose();
                }
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRefuse() {

            }
        });
    }
}
