/*
 * Loads a reward video, shows it as soon as it loads and, on close, settles with the counted
 * seconds. load shows a loading dialog and creates RewardVideoAD with this listener. onADLoad
 * dismisses the dialog and calls showAD, and onADShow starts SecondCounter. onADClose stops the
 * counter and calls onSettle only if rewardState was raised to 2 by onReward or onVideoComplete.
 * The load, show, close and error callbacks all dismiss the dialog.
 */
package app.ads.qq;

import android.app.Activity;
import android.view.ViewGroup;

import app.ad.action.SecondCounter;
import app.ad.base.AdLoader;
import app.widget.LoadingDialogManager;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;
import com.renlemex.ad.callback.QqjVideoCallback;
import com.renlemex.conf.QqjError;

import java.util.Map;

public class RewardVideoAdLoader implements AdLoader<QqjVideoCallback>, RewardVideoADListener {
    public Activity activity;
    public QqjVideoCallback callback;
    public RewardVideoAD rewardAd;
    public boolean clickable = true;
    /**
     * Lets onShow reach the callback only on the first onADShow.
     */
    public boolean showPending = true;
    /**
     * 1 until the SDK grants a reward or the video completes, then 2; only 2 allows settlement.
     */
    public int rewardState = 1;

    public RewardVideoAdLoader(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void destroy() {
        // Dropping the reference makes a later onADLoad report CODE_VIDEO_ERROR instead of showing
        // the video.
        rewardAd = null;
    }

    @Override
    public boolean load(QqjAdItem adInfo, QqjAdConf adConf, final ViewGroup container, QqjVideoCallback callback) {
        if (callback == null || activity == null) {
            return false;
        }
        this.callback = callback;
        LoadingDialogManager.getInstance().show(activity, "广告加载中...");
        rewardAd = new RewardVideoAD(activity, adInfo.codeId, this);
        rewardAd.loadAD();
        callback.onRequest();
        return true;
    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onADShow() {
        LoadingDialogManager.getInstance().dismiss();
        // 统计秒数
        SecondCounter.getInstance().start();

        if (showPending && callback != null) {
            showPending = false;
            callback.onShow();
        }
    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onReward(Map<String, Object> map) {
        rewardState = 2;
    }

    @Override
    public void onADClick() {
        if (clickable && callback != null) {
            callback.onClick();
        }
    }

    @Override
    public void onVideoComplete() {
        // 激励视频
        SecondCounter.getInstance().stop();
        // Watching to the end counts as earning the reward even without onReward.
        rewardState = 2;
    }

    @Override
    public void onADClose() {
        LoadingDialogManager.getInstance().dismiss();
        // 获取广告统计秒数
        int seconds = SecondCounter.getInstance().stop();

        // Closing before a reward or completion settles nothing; the stopped count is discarded.
        if (callback != null && rewardState == 2) {
            callback.onSettle(seconds);
        }
    }

    @Override
    public void onADLoad() {
        LoadingDialogManager.getInstance().dismiss();
        if (rewardAd != null) {
            // The video is shown immediately on load, with no separate show step for the caller.
            rewardAd.showAD();
        } else if (callback != null) {
            callback.onError(QqjError.CODE_VIDEO_ERROR, "视频播放失败~");
        }
    }

    @Override
    public void onError(AdError adError) {
        LoadingDialogManager.getInstance().dismiss();
        // Stops any running count so an error does not leave the counter going.
        SecondCounter.getInstance().stop();
        if (callback != null) {
            callback.onError(adError.getErrorCode(), adError.getErrorMsg());
        }
    }

}
