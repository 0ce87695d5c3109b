/*
 * Fetches a splash ad and shows it straight into the supplied container, then maps SDK listener
 * events to a QqjSplashCallback: exposure to onShow, click to onClick, dismissal to onSkip and no
 * ad to onError. Present, loaded and tick events are only logged or ignored. The SplashAD object
 * is not kept, so destroy has nothing to release.
 */
package app.ads.qq;

import android.app.Activity;
import android.view.ViewGroup;

import app.ad.base.AdLoader;
import app.ads.Logger;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;
import com.renlemex.ad.callback.QqjSplashCallback;

public class SplashAdLoader implements AdLoader<QqjSplashCallback>, SplashADListener {
    public Activity activity;
    public ViewGroup container;
    public QqjSplashCallback callback;

    public SplashAdLoader(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onADPresent() {
        Logger.log("spla====onADPresent");
    }

    @Override
    public void onADTick(long millisUntilFinished) {

    }

    @Override
    public void onADClicked() {
        if (callback != null) {
            callback.onClick();
        }
    }

    @Override
    public void onADExposure() {
        Logger.log("spla====onADExposure");


        // onShow is tied to exposure, not to onADPresent, which is only logged.
        if (callback != null) {
            callback.onShow();
        }

    }

    @Override
    public void onADDismissed() {
        // Every dismissal is reported as onSkip.
        if (callback != null) {
            callback.onSkip();
        }
    }

    @Override
    public void destroy() {
    }

    /**
     * @param adError 广告错误信息
     */
    @Override
    public void onNoAD(AdError adError) {
        if (callback != null) {
            callback.onError(adError.getErrorCode(), adError.getErrorMsg());
        }
        Logger.log(adError.getErrorCode() + "===" + adError.getErrorMsg());
    }

    @Override
    public void onADLoaded(long expireTimestamp) {

        Logger.log("spla====onADLoaded");

    }

    @Override
    public boolean load(QqjAdItem adInfo, QqjAdConf adConf, final ViewGroup container, QqjSplashCallback callback) {
        // Unlike the other loaders, splash also needs a container, because the ad is drawn
        // directly into it.
        if (callback == null || container == null || activity == null) {
            return false;
        }

        this.container = container;
        this.callback = callback;
        SplashAD splashAD = new SplashAD(activity, adInfo.codeId, this, 0);
        // Loading and showing happen in one call; no separate show step follows.
        splashAD.fetchAndShowIn(this.container);
        if (this.callback != null) {
            this.callback.onRequest();
        }

        return true;
    }
}
