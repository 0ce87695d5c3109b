/*
 * Loads one express banner ad and turns the SDK's events into QqjBannerCallback calls. load stores
 * the config and callback, requests a single banner sized from the config, then calls onRequest
 * straight after issuing the request. When ads arrive, the first is kept in expressAd,
 * bindListener attaches the interaction and dislike listeners, and render() is called.
 * onRenderSuccess then sizes the view from the config and hands it out through onLoad. An empty
 * answer, a load error and a render failure all go to onError.
 */
package ad.reward;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ad.base.AdLoader;
import app.ad.base.BaseAdProvider;

import app.ads.DensityUtil;

import app.ads.Logger;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;
import com.renlemex.ad.R;
import com.renlemex.ad.callback.QqjBannerCallback;
import com.renlemex.conf.QqjError;

import java.util.List;

public class TtBannerLoader implements AdLoader<QqjBannerCallback> {
    public TTNativeExpressAd expressAd;
    public TTAdNative adNative;
    /**
     * Receives the request id from the ad's media extra info on every click and every show, not
     * only the first.
     */
    public BaseAdProvider.RequestIdListener requestIdListener;
    /**
     * One-shot gates: each is set false the first time it passes, so onClick and onShow reach the
     * callback at most once per loader. Repeated SDK events are dropped, and nothing resets the
     * flags.
     */
    public boolean clickEnabled = true;
    public boolean showEnabled = true;
    public Activity activity;
    /**
     * Kept from load because onRenderSuccess needs the configured width and height later, after
     * the SDK has rendered.
     */
    public QqjAdConf adConf;
    public QqjBannerCallback callback;

    public TtBannerLoader(TTAdManager adManager, Activity activity, BaseAdProvider.RequestIdListener requestIdListener) {
        this.activity = activity;
        this.requestIdListener = requestIdListener;
        if (adManager != null) {
            adNative = adManager.createAdNative(activity);
        }
    }

    @Override
    public void destroy() {
        // Releases the ad only if one was loaded. Before a successful load there is nothing to
        // free.
        if (expressAd != null) {
            expressAd.destroy();
        }
    }

    @Override
    public boolean load(QqjAdItem qqjAdItem, QqjAdConf qqjAdConf, ViewGroup viewGroup, QqjBannerCallback qqjBannerCallback) {
        // Returns false without touching the callback when either the callback or the activity is
        // missing. viewGroup is not used, because the banner view is delivered through onLoad
        // instead.
        if (qqjBannerCallback != null && activity != null) {
            adConf = qqjAdConf;
            callback = qqjBannerCallback;
            // Asks for exactly one ad at the configured width and height. The same two values are
            // used again in onRenderSuccess to size the view.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(qqjAdItem.codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(qqjAdConf.getWidth(), qqjAdConf.getHeight())
                    .build();
            adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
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
                        // Only the first ad of the list is used. Listeners are set before render()
                        // so that its success or failure reaches onRenderSuccess or onRenderFail
                        // below.
                        expressAd = list.get(0);
                        bindListener();
                        expressAd.render();
                    }
                }
            });
            if (callback != null) {
                callback.onRequest();
            }

            return true;
        }
        return false;
    }


    public final void bindListener() {
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {

            @Override
            public void onAdClicked(View view, int type) {
                if (requestIdListener != null && expressAd != null) {
                    // The id is read fresh under the key request_id and cast to String. It is
                    // reported before the one-shot check, so repeat clicks still pass it on.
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

            /**
             * banner广告渲染成功，按广告配置的宽高设置布局
             * @param view
             * @param width
             * @param height
             */
            @Override
            public void onRenderSuccess(View view, float width, float height) {
                if (callback != null && expressAd != null && view != null) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // The size the SDK reports is ignored. The view takes the config width and
                    // height, converted by DensityUtil.dp2px.
                    layoutParams.width = DensityUtil.dp2px(activity, adConf.getWidth());
                    layoutParams.height = DensityUtil.dp2px(activity, adConf.getHeight());
                    view.setLayoutParams(layoutParams);
                    // The view goes to onLoad only after its size and background are set, so the
                    // caller can add it as it is.
                    view.setBackgroundColor(activity.getResources().getColor(R.color.ffffff));
                    callback.onLoad(view);
                }
            }
        });
        bindDislikeCallback(false);
    }

    /**
     * 设置dislike回调
     *
     * @param customStyle
     */
    public final void bindDislikeCallback(boolean customStyle) {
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
