/*
 * Requests one express ad through NativeExpressAD2, renders it and forwards its lifecycle to a
 * QqjNativeCallback. load sets the size and video options and requests the ad. onLoadSuccess
 * passes the list to renderAd, which attaches event and media listeners and then calls render. A
 * successful render delivers the ad view through onLoad. The showable and clickable flags let
 * onShow and onClick reach the callback at most once per loader instance, and both destroy and
 * onAdClosed release the stored adData.
 */
package app.ads.qq;

import android.app.Activity;
import android.view.ViewGroup;

import app.ad.base.AdLoader;
import app.ads.Logger;

import com.qq.e.ads.nativ.express2.AdEventListener;
import com.qq.e.ads.nativ.express2.MediaEventListener;
import com.qq.e.ads.nativ.express2.NativeExpressAD2;
import com.qq.e.ads.nativ.express2.NativeExpressADData2;
import com.qq.e.ads.nativ.express2.VideoOption2;
import com.qq.e.comm.util.AdError;
import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;
import com.renlemex.ad.R;
import com.renlemex.ad.callback.QqjNativeCallback;
import com.renlemex.conf.QqjError;

import java.util.List;

public class NativeExpressAdLoader implements AdLoader<QqjNativeCallback>, NativeExpressAD2.AdLoadListener {
    public Activity activity;
    public NativeExpressAD2 expressAd;
    public QqjNativeCallback callback;
    public NativeExpressADData2 adData;
    /**
     * Cleared after the first forwarded click, so later clicks are only logged.
     */
    public boolean clickable = true;
    /**
     * Cleared after the first exposure, so onShow is reported once even if the SDK reports several
     * exposures.
     */
    public boolean showable = true;

    public NativeExpressAdLoader(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void destroy() {
        // Release failures are printed and swallowed so destroy never throws.
        try {
            if (adData != null) {
                adData.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean load(QqjAdItem adInfo, QqjAdConf adConf, final ViewGroup container, QqjNativeCallback callback) {
        if (callback == null || activity == null) {
            return false;
        }
        this.callback = callback;
        expressAd = new NativeExpressAD2(activity, adInfo.codeId, this);
        // A configured height of 0 becomes WRAP_CONTENT so the SDK picks the height; for example
        // 340x0 is sent as setAdSize(340, WRAP_CONTENT). The width is passed through unchanged.
        int height = adConf.getHeight();
        if (height == 0) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // 广告尺寸
        try {
            // Setup errors are printed and swallowed; onRequest still fires and load still returns
            // true afterwards.
            expressAd.setAdSize(adConf.getWidth(), height);
            expressAd.setVideoOption2(createVideoOption());
            expressAd.loadAd(1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onRequest();
        return true;
    }

    @Override
    public void onLoadSuccess(List<NativeExpressADData2> list) {
        Logger.log("ad===onLoadSuccess:  ");
        renderAd(list);
    }

    @Override
    public void onNoAD(AdError error) {
        if (callback != null) {
            callback.onError(error.getErrorCode(), error.getErrorMsg());
        }
    }


    public final void renderAd(List<NativeExpressADData2> list) {
        // An empty list produces no callback at all; only the first ad is rendered.
        if (list.size() > 0) {
            adData = list.get(0);
            Logger.log("ad===renderAd:   eCPM level = " + adData.getECPMLevel() + "  Video duration: " + adData.getVideoDuration());
            adData.setAdEventListener(new AdEventListener() {

                @Override
                public void onRenderSuccess() {
                    Logger.log("onRenderSuccess: " + adData);
                    try {
                        // The ad view gets a white background before it is handed to the caller; a
                        // failure here is printed and does not stop delivery.
                        if (activity != null && adData.getAdView() != null)
                            adData.getAdView().setBackgroundColor(activity.getResources().getColor(R.color.ffffff));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 广告渲染成功回调
                    if (callback != null && adData.getAdView() != null) {
                        callback.onLoad(adData.getAdView());
                    }
                }


                @Override
                public void onExposed() {
                    if (showable) {
                        showable = false;
                        // 广告展示回调
                        if (callback != null) {
                            callback.onShow();
                        }
                    }
                    Logger.log("onImpression: " + adData);
                }


                @Override
                public void onClick() {
                    Logger.log("onClick: " + adData);
                    // 广告点击回调
                    if (callback != null && clickable) {
                        clickable = false;
                        callback.onClick();
                    }
                }


                @Override
                public void onAdClosed() {
                    Logger.log("onAdClosed: " + adData);
                    // The ad data is released before the caller hears about the close.
                    adData.destroy();
                    if (callback != null) {
                        callback.onClose();
                    }
                }


                @Override
                public void onRenderFail() {
                    Logger.log("onRenderFail: " + adData);
                    if (callback != null) {
                        // A render failure is reported as CODE_AD_OBJ_ERROR.
                        callback.onError(QqjError.CODE_AD_OBJ_ERROR, "广告对象异常~");
                    }
                }
            });
            // Video events are only logged and never reach the callback.
            adData.setMediaListener(new MediaEventListener() {

                @Override
                public void onVideoStart() {
                    Logger.log("onVideoStart: " + adData);
                }


                @Override
                public void onVideoPause() {
                    Logger.log("onVideoPause: " + adData);
                }


                @Override
                public void onVideoComplete() {
                    Logger.log("onVideoComplete: " + adData);
                }


                @Override
                public void onVideoError() {
                    Logger.log("onVideoError: " + adData);
                }


                @Override
                public void onVideoCache() {
                    Logger.log("onVideoCache: " + adData);
                }


                @Override
                public void onVideoResume() {
                    Logger.log("onVideoResume: " + adData);
                }
            });
            // Starts rendering; the result arrives through onRenderSuccess or onRenderFail above.
            adData.render();
        }
    }

    /**
     * Video plays muted both in the feed and on the detail page, with a duration range of 0 to 20.
     * The policy is looked up from WIFI's own numeric code, so it resolves back to WIFI.
     */
    public VideoOption2 createVideoOption() {
        VideoOption2.Builder builder = new VideoOption2.Builder();
        return builder.setAutoPlayPolicy(findAutoPlayPolicy(VideoOption2.AutoPlayPolicy.WIFI.getPolicy()))
                .setAutoPlayMuted(true)
                .setDetailPageMuted(true)
                .setMaxVideoDuration(20)
                .setMinVideoDuration(0)
                .build();
    }

    /**
     * Scans the policy constants for one whose numeric code matches. A code that matches no
     * constant falls back to WIFI instead of returning null.
     */
    public static VideoOption2.AutoPlayPolicy findAutoPlayPolicy(int policy) {
        for (VideoOption2.AutoPlayPolicy p : VideoOption2.AutoPlayPolicy.values()) {
            if (policy == p.getPolicy()) {
                return p;
            }
        }
        return VideoOption2.AutoPlayPolicy.WIFI;
    }
}
