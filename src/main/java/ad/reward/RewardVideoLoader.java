/*
 * Loads a rewarded video through TTAdNative and shows it as soon as it arrives. The SDK's show,
 * click, skip, finish, error and close events are passed on to a QqjVideoCallback. load checks its
 * inputs, shows a loading dialog, builds an AdSlot from the ad item and config, and asks the SDK
 * for the ad. The load listener reports the request id, attaches interaction and download
 * listeners, then calls showRewardVideo. Reward state is kept in rewardStatus: showRewardVideo
 * sets it to 1, and video completion or reward verification sets it to 2. onAdClose passes the
 * seconds counted by SecondCounter to onSettle only at 2.
 */
package ad.reward;

import android.app.Activity;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;
import com.renlemex.ad.callback.QqjVideoCallback;
import com.renlemex.conf.QqjError;

import app.ad.action.SecondCounter;
import app.ad.base.AdLoader;
import app.ad.base.BaseAdProvider;
import app.ads.Logger;
import app.widget.LoadingDialogManager;
import app.util.ToastUtil;

public class RewardVideoLoader implements AdLoader<QqjVideoCallback> {


    public Activity activity;
    public TTAdNative adNative;
    public BaseAdProvider.RequestIdListener infoListener;

    public QqjVideoCallback callback;
    /**
     * clicked and canShow are one-way latches that this class never resets. So onClick, onShow and
     * the counter start happen at most once per loader, unless outside code resets them.
     */
    public boolean clicked;
    /**
     * downloading stops the download-started toast from repeating until onIdle clears it.
     */
    public boolean downloading;
    public boolean canShow = true;
    /**
     * 1 means no reward earned yet, and 2 means the video completed or the reward was verified.
     * onAdClose calls onSettle only at 2.
     */
    public int rewardStatus = 1;

    public RewardVideoLoader(TTAdManager ttAdManager, Activity activity, BaseAdProvider.RequestIdListener infoListener) {
        this.activity = activity;
        this.infoListener = infoListener;
        // With a null manager, adNative stays null and load reports CODE_AD_OBJ_ERROR.
        if (ttAdManager != null) {
            adNative = ttAdManager.createAdNative(activity);
        }
    }

    public static QqjVideoCallback getCallback(RewardVideoLoader loader) {
        return loader.callback;
    }

    public static Activity getActivity(RewardVideoLoader loader) {
        return loader.activity;
    }

    /**
     * Static bridge the load listener uses to show the ad it has just received.
     */
    public static void showAdOf(RewardVideoLoader loader, TTRewardVideoAd ad) {
        loader.showRewardVideo(ad);
    }

    @Override
    public boolean load(final QqjAdItem adItem, final QqjAdConf adConf, ViewGroup containerView, final QqjVideoCallback callback) {
        // A null callback or activity returns false with no callback. The two checks after it call
        // onError before returning false.
        if (callback==null || activity==null){
            return false;
        }
        this.callback = callback;
        if (adNative == null) {
            this.callback.onError(QqjError.CODE_AD_OBJ_ERROR, "广告对象异常~");
            return false;
        }


        if (adConf == null) {
            this.callback.onError(QqjError.CODE_CONF_NULL, "广告请求参数不能为空~");
            return false;
        }

        // The dialog is dismissed in both onError and onRewardVideoAdLoad, so it stays up until
        // the SDK answers the load.
        LoadingDialogManager.getInstance().show(activity,"广告加载中...");

        // The express view size comes from the config's width and height, and the code id from the
        // ad item.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adItem.codeId)
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(adConf.getWidth(),adConf.getHeight())
                .setUserID("user123")
                .setMediaExtra("media_extra")
                .setOrientation(TTAdConstant.VERTICAL) //这个参数设置即可，不影响模板的宽高
                .build();



        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Passes the SDK's own error code and message to the callback unchanged.
                getCallback(RewardVideoLoader.this).onError(code, message);
                LoadingDialogManager.getInstance().dismiss();
            }

            @Override
            public void onRewardVideoCached() {
            }

            @Override
            public void onRewardVideoAdLoad(final TTRewardVideoAd ad) {
                // This listener gets the raw request_id value from the ad's media extra info, not
                // the JSON object the other loaders send.
                if (infoListener!=null) infoListener.onRequestId((String) ad.getMediaExtraInfo().get("request_id"));

                LoadingDialogManager.getInstance().dismiss();

                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {
                        //广告展示回调
                        if (canShow){
                            canShow = false;
                            getCallback(RewardVideoLoader.this).onShow();
                            // The counter starts only on the first show. Its result is read back
                            // when the ad closes.
                            SecondCounter.getInstance().start();
                        }
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        //广告点击回调
                        if (!clicked){
                            clicked = true;
                            getCallback(RewardVideoLoader.this).onClick();
                        }
                    }

                    @Override
                    public void onAdClose() {
                        //广告关闭回调
                        getCallback(RewardVideoLoader.this).onClose();

                        // Example: if onVideoComplete or onRewardVerify ran, status is 2 and
                        // onSettle gets the value of this stop. If the user closes earlier, status
                        // is still 1 and only onClose fires. onVideoComplete and onVideoError also
                        // call stop before this.
                        int second = SecondCounter.getInstance().stop();
                        if (rewardStatus == 2){
                            //激励广告
                            getCallback(RewardVideoLoader.this).onSettle(second);
                        }

                    }

                    @Override
                    public void onVideoComplete() {
                        //广告视频播放完毕回调
                        getCallback(RewardVideoLoader.this).onVideoFinish();
                        // Reaching the end of the video counts as earning the reward, just as
                        // onRewardVerify does.
                        rewardStatus = 2;
                        SecondCounter.getInstance().stop();
                    }

                    @Override
                    public void onVideoError() {
                        //激励视频播放失败回调
                        getCallback(RewardVideoLoader.this).onError(QqjError.CODE_VIDEO_ERROR,"视频播放失败~");
                        SecondCounter.getInstance().stop();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        Logger.debug("onRewardVerify ...");
                        // Sets status 2 whatever rewardVerify, rewardAmount or errorCode say.
                        rewardStatus = 2;
                    }
                    @Override
                    public void onSkippedVideo() {
                        //跳过视频播放回调
                        getCallback(RewardVideoLoader.this).onSkip();
                    }
                });
                //设置下载的回调
                ad.setDownloadListener(new TTAppDownloadListener() {
                    //进行下载的回调
                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.log("onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        if (!downloading){
                            // The toast shows once per active stretch of downloading.
                            downloading = true;
                            ToastUtil.show(getActivity(RewardVideoLoader.this), "下载中，点击下载区域暂停");
                        }
                    }

                    //暂停下载的回调
                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.log("onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                        ToastUtil.show(getActivity(RewardVideoLoader.this), "下载暂停，点击下载区域继续");
                    }

                    //下载失败的回调
                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.log("onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                        ToastUtil.show(getActivity(RewardVideoLoader.this), "下载失败，点击下载区域重新下载");
                    }

                    //下载完成的回调
                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Logger.log("onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
                        ToastUtil.show(getActivity(RewardVideoLoader.this), "下载完成，点击下载区域重新下载");
                    }

                    //安装完成的回调
                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Logger.log("onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);
                        ToastUtil.show(getActivity(RewardVideoLoader.this), "安装完成，点击下载区域打开");
                    }

                    @Override
                    public void onIdle() {
                        // Clearing the flag lets the next active download show its toast again.
                        downloading = false;
                    }
                });

                // The ad is shown right after it loads, so the caller has no separate show step.
                showAdOf(RewardVideoLoader.this,ad);
            }
        });
        // onRequest is called after loadRewardVideoAd has been issued.
        callback.onRequest();
        return true;
    }

    public final void showRewardVideo(TTRewardVideoAd ad) {
        if (adNative == null) {
            callback.onError(QqjError.CODE_AD_OBJ_ERROR, "广告对象异常~");
            return;
        }
        // Resetting to 1 before each show means a reward from an earlier video cannot trigger
        // onSettle for this one.
        rewardStatus = 1;
        if (ad != null) {
            // Shows on the loader's activity with a custom scene. The interaction listener set
            // above receives the events that follow.
            ad.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
        } else {
            // A null ad shows a busy toast and reports CODE_VIDEO_LOAD_FAIL_ERROR.
            ToastUtil.show(activity, "系统正忙，请稍后重试！[4]");
            callback.onError(QqjError.CODE_VIDEO_LOAD_FAIL_ERROR, "视频加载失败~");
        }
    }


    @Override
    public void destroy() {

    }
}
