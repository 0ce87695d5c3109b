/*
 * Requests one unified native ad from the com.qq.e SDK and hands it to the caller wrapped in a
 * BannerAdView sized from the ad config. load stores the config and callback, creates a
 * NativeUnifiedAD with this object as its listener, asks for a single ad and reports onRequest.
 * The SDK then answers through onADLoaded or onNoAD, and both forward the result to the same
 * callback. The first returned item is kept in adData so that destroy can release it, and its
 * title is passed to the request-id listener before the view is delivered.
 */
package app.ads.qq;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ad.base.AdLoader;
import app.ad.base.BaseAdProvider;
import app.ad.banner.BannerAdView;
import app.ads.DensityUtil;
import app.ads.Logger;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;
import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;
import com.renlemex.ad.callback.QqjBannerCallback;
import com.renlemex.conf.QqjError;

import java.util.List;
import java.util.Locale;

public class BannerAdLoader implements AdLoader<QqjBannerCallback>, NativeADUnifiedListener {
    public Activity activity;
    public QqjAdConf adConf;
    public QqjBannerCallback callback;
    public BaseAdProvider.RequestIdListener flagListener;
    public NativeUnifiedADData adData;
    public NativeUnifiedAD nativeAd;

    public BannerAdLoader(Activity activity, BaseAdProvider.RequestIdListener flagListener) {
        this.activity = activity;
        this.flagListener = flagListener;
    }

    @Override
    public void destroy() {
        if (adData != null) {
            adData.destroy();
        }
    }

    @Override
    public boolean load(QqjAdItem adInfo, QqjAdConf adConf, final ViewGroup container, QqjBannerCallback callback) {
        // Without a callback or an activity, nothing is requested and false tells the caller that
        // no load started.
        if (callback == null || activity == null) {
            return false;
        }
        this.adConf = adConf;
        this.callback = callback;
        nativeAd = new NativeUnifiedAD(activity, adInfo.codeId, this);
        nativeAd.setVideoADContainerRender(2);
        // Asks for a single ad; onADLoaded only ever uses the first element of the result.
        nativeAd.loadData(1);
        if (this.callback != null) {
            // onRequest is reported right after the request is issued, separately from the later
            // load or error result.
            this.callback.onRequest();
        }

        return true;
    }

    /**
     * Converts the configured width and height from dp to pixels for this activity. It reads
     * adConf, which load sets, so it only makes sense after load.
     */
    public final void applyLayoutParams(BannerAdView bannerView) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = DensityUtil.dp2px(activity, adConf.getWidth());
        params.height = DensityUtil.dp2px(activity, adConf.getHeight());
        bannerView.setLayoutParams(params);
    }

    /**
     * 信息流广告就绪
     */
    @Override
    public void onADLoaded(List<NativeUnifiedADData> list) {
        // A null or empty result is reported as CODE_AD_NOT_FOUND and nothing is stored.
        if (list == null || list.size() == 0) {
            if (callback != null) {
                callback.onError(QqjError.CODE_AD_NOT_FOUND,
                        "请求到的数据为空~");
            }
            return;
        }

        // Only the first ad is kept; destroy releases this same object.
        adData = list.get(0);

        if (callback != null && adData != null) {
            if (list.get(0) != null) {
                if (flagListener != null) {
                    // The ad title is handed over as the request id; QqAdProvider stores it in its
                    // adItem.flag.
                    flagListener.onRequestId(adData.getTitle());
                }
                BannerAdView bannerView = new BannerAdView(activity, adData, adConf, callback);
                applyLayoutParams(bannerView);
                callback.onLoad(bannerView);
            }
        } else if (callback != null) {
            callback.onError(QqjError.CODE_AD_NOT_FOUND, "请求到的数据为空~");
        }
    }


    @Override
    public void onNoAD(AdError error) {
        Logger.log(String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                error.getErrorCode(), error.getErrorMsg()));
        if (callback != null) {
            callback.onError(error.getErrorCode(), error.getErrorMsg());
        }
    }
}
