/*
 * Loads and plays one reward video ad. load sends the ad id, position and device parameters to
 * InnerAdContentApi. The asynchronous result either reports an error code to the caller's
 * callback, or passes the ad's identifiers to the request-id listener and opens
 * SmRewardVideoActivity with the ad data. The loader registers itself in VideoCallbackHolder, so
 * the activity's events come back through its own overrides. Each override forwards the event to
 * the caller's callback and drives SecondCounter. rewardStatus and the counter are shared by these
 * events, so the order show, finish, close decides whether a settle follows.
 */
package ad.loader;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import app.ad.action.SecondCounter;
import app.ad.action.VideoCallbackHolder;
import app.ad.base.AdLoader;
import app.ad.base.BaseAdProvider;

import app.ads.AppConfig;
import app.ads.DeviceInfo;

import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;
import com.renlemex.ad.callback.QqjBaseAdCallback;
import com.renlemex.ad.callback.QqjVideoCallback;
import com.renlemex.ad.sm.activity.SmRewardVideoActivity;
import com.renlemex.api.InnerAdContentApi;
import com.renlemex.conf.QqjError;

import app.net.http.Callback;

import app.ads.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the reward video content and plays it in SmRewardVideoActivity. The activity reports to
 * the callback in VideoCallbackHolder, which is this loader: it counts seconds from onShow and,
 * once the video has finished, settles them on close.
 */
public class VideoLoader implements AdLoader<QqjVideoCallback>, QqjVideoCallback {
    /**
     * Set by each load call that passes its checks and read by every forwarding method; while it
     * is null, events are dropped.
     */
    public QqjVideoCallback callback;
    /**
     * Supplies the application context for the request parameters and starts the player activity;
     * a null activity makes load return false.
     */
    public Activity activity;
    /**
     * Optional; when null the ad's identifiers are not reported.
     */
    public BaseAdProvider.RequestIdListener infoListener;
    /**
     * 1 means the video has not finished yet and 2 means it has. Reset to 1 before every show.
     */
    public int rewardStatus = 1;

    public VideoLoader(Activity activity, BaseAdProvider.RequestIdListener infoListener) {
        this.activity = activity;
        this.infoListener = infoListener;
    }

    /**
     * Static accessors used by the anonymous request callback. They read the fields when the
     * result arrives, so a later load on the same loader changes where an earlier request reports.
     */
    public static Activity getActivity(VideoLoader loader) {
        return loader.activity;
    }

    public static QqjVideoCallback getCallback(VideoLoader loader) {
        return loader.callback;
    }

    public static BaseAdProvider.RequestIdListener getInfoListener(VideoLoader loader) {
        return loader.infoListener;
    }

    @Override
    public boolean load(QqjAdItem adItem, QqjAdConf adConf, ViewGroup containerView, QqjVideoCallback callback) {
        // Without a callback or activity this returns false and reports nothing.
        if (callback==null || activity==null){
            return false;
        }
        // Stored first because the asynchronous results read it through getCallback.
        this.callback = callback;
        // The ad id comes from the item's codeId and the position from the conf; ad_platform is
        // always "my".
        InnerAdContentApi.Params params = new InnerAdContentApi.Params();
        params.ad_id = adItem.codeId;
        params.ad_platform = "my";
        params.position = adConf.getPosition();
        String apiKey = AppConfig.getAppKey(activity.getApplicationContext());
        // fullParams carries the device and app parameters built from the app key and the conf's
        // app data map.
        params.fullParams = DeviceInfo.getInstance().buildUrl(apiKey,null, adConf.getAppDataMap(),activity.getApplicationContext());
        new InnerAdContentApi().request(params, new Callback<InnerAdContentApi.Results>() {
            @Override
            public void onFailure(Exception e) {
                QqjBaseAdCallback baseAdCallback = getCallback(VideoLoader.this);
                // A transport failure reports the exception text as the message, while onError
                // below reports a fixed message; neither retries nor opens the player.
                if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_HTTP_REQUEST_ERROR,e.toString());
                Logger.log("",e);
            }

            @Override
            public void onError(Exception e) {
                Logger.log("",e);
                QqjBaseAdCallback baseAdCallback = getCallback(VideoLoader.this);
                if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_NETWORK_ERROR,"网络异常~");
            }

            @Override
            public void onResult(int code, String msg, InnerAdContentApi.Results results) {
                // A null result or a nonzero results.code reports 1000004 with the message passed
                // alongside.
                if (results==null || results.code!=0){
                    QqjBaseAdCallback baseAdCallback = getCallback(VideoLoader.this);
                    if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_HTTP_REQUEST_ERROR,msg);
                    return;
                }
                // The fields are read again here because they may have changed since load ran. A
                // missing activity or callback is reported like empty data, but with no callback
                // the report goes nowhere.
                if (results.data==null || getActivity(VideoLoader.this)==null || getCallback(VideoLoader.this)==null){
                    QqjBaseAdCallback baseAdCallback = getCallback(VideoLoader.this);
                    if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_DATA_NOF_FOUND,"请求到的数据为空~");
                    return;
                }
                InnerAdContentApi.SmAdInfoBean data = results.data;
                // Sends the same four keys that AdProvider.saveAdInfo reads.
                if (getInfoListener(VideoLoader.this)!=null){

                    // A field that is null leaves its key out, since JSONObject.put with a null
                    // value removes the key.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ad_title",data.adTitle);
                        jsonObject.put("advertiser_id",data.advertiserId);
                        jsonObject.put("plan_id",data.planId);
                        jsonObject.put("content_id",data.contentId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getInfoListener(VideoLoader.this).onRequestId(jsonObject.toString());
                }

                // The activity reports every event, empty video included, through the holder.
                rewardStatus = 1;
                // Registered before the activity starts, so the activity's first events already
                // reach this loader.
                VideoCallbackHolder.getInstance().setCallback(VideoLoader.this);
                Intent intent = new Intent(getActivity(VideoLoader.this), SmRewardVideoActivity.class);
                intent.putExtra("bean", data);
                getActivity(VideoLoader.this).startActivity(intent);
            }
        });

        // onRequest fires after the request is issued, and load returns true regardless of the
        // outcome.
        if (this.callback!=null){
            this.callback.onRequest();
        }
        return true;
    }

    @Override
    public void onRequest() {
        if (callback != null) callback.onRequest();
    }

    /**
     * Stopping the counter here discards the seconds counted so far; nothing is settled after an
     * error.
     */
    @Override
    public void onError(int code, String msg) {
        SecondCounter.getInstance().stop();
        if (callback != null) callback.onError(code, msg);
    }

    @Override
    public void onClick() {
        if (callback != null) callback.onClick();
    }

    @Override
    public void onShow() {
        if (callback != null) callback.onShow();
        // Counting starts at show, and skip does not stop it, so a skipped video keeps counting
        // until close.
        SecondCounter.getInstance().start();
    }

    @Override
    public void onVideoFinish() {
        if (callback != null) callback.onVideoFinish();
        // Marks the reward earned so that the later onClose calls onSettle.
        rewardStatus = 2;
        // The counter is stopped here and again in onClose; onClose settles whatever that second
        // stop returns.
        SecondCounter.getInstance().stop();
    }

    @Override
    public void onSkip() {
        if (callback != null) callback.onSkip();
    }

    @Override
    public void onSettle(int reward) {
        if (callback != null) callback.onSettle(reward);
    }

    /**
     * The caller sees onClose before onSettle. Example: show, finish, close gives onShow,
     * onVideoFinish, onClose and then onSettle with the counter's value, while show then close
     * without finish gives no onSettle.
     */
    @Override
    public void onClose() {
        if (callback != null) callback.onClose();
        // The counted seconds are settled only when the video finished.
        int second = SecondCounter.getInstance().stop();
        if (rewardStatus == 2) {
            onSettle(second);
        }
    }

    @Override
    public void destroy() {

    }
}
