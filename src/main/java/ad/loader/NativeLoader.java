/*
 * Fetches a native ad from InnerAdContentApi and picks a view class from the template number in
 * the response. As in the banner flow, load validates its inputs, stores the callback, builds
 * params from the ad item, config and device data, starts the request and calls onRequest. The
 * response is turned into either an error code or an onLoad with the view. The built view is kept
 * in adView so that destroy can release it later.
 */
package ad.loader;

import android.app.Activity;
import android.view.ViewGroup;

import app.ad.base.AdLoader;
import app.ad.base.BaseAdProvider;

import ad.view.BaseAdView;
import ad.view.NativeVideoAd;
import ad.view.NativeWaterAdView;

import app.ads.AppConfig;
import app.ads.DeviceInfo;

import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;
import com.renlemex.ad.callback.QqjBaseAdCallback;
import com.renlemex.ad.callback.QqjNativeCallback;
import com.renlemex.api.InnerAdContentApi;
import com.renlemex.conf.QqjError;

import app.net.http.Callback;

import app.ads.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeLoader implements AdLoader<QqjNativeCallback> {
    public QqjNativeCallback callback;
    /**
     * Holds the view from the most recent successful response. It is set back to null at the start
     * of each response's view selection.
     */
    public BaseAdView adView = null;
    public Activity activity;
    public BaseAdProvider.RequestIdListener infoListener;

    public NativeLoader(Activity activity, BaseAdProvider.RequestIdListener infoListener) {
        this.activity = activity;
        this.infoListener = infoListener;
    }

    public static Activity getActivity(NativeLoader loader) {
        return loader.activity;
    }

    public static QqjNativeCallback getCallback(NativeLoader loader) {
        return loader.callback;
    }

    public static BaseAdProvider.RequestIdListener getInfoListener(NativeLoader loader) {
        return loader.infoListener;
    }

    @Override
    public boolean load(QqjAdItem adItem, final QqjAdConf adConf, ViewGroup containerView, final QqjNativeCallback callback) {
        // A null callback or activity returns false without any callback. From here on every
        // outcome is reported through callback.
        if (callback==null || activity==null){
            return false;
        }
        this.callback = callback;
        /*=============获取广告数据参数==================================*/
        InnerAdContentApi.Params params = new InnerAdContentApi.Params();
        params.ad_id = adItem.codeId;
        params.ad_platform = "my";
        params.position = adConf.getPosition();
        String apiKey = AppConfig.getAppKey(activity.getApplicationContext());
        params.fullParams =DeviceInfo.getInstance().buildUrl(apiKey,null,adConf.getAppDataMap(),activity.getApplicationContext());
        new InnerAdContentApi().request(params, new Callback<InnerAdContentApi.Results>() {
            @Override
            public void onFailure(Exception e) {
                // A transport failure carries the exception text under CODE_HTTP_REQUEST_ERROR. A
                // network error (onError) uses CODE_NETWORK_ERROR with a fixed message.
                QqjBaseAdCallback baseAdCallback = getCallback(NativeLoader.this);
                if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_HTTP_REQUEST_ERROR,e.toString());
                Logger.log("",e);
            }

            @Override
            public void onError(Exception e) {
                Logger.log("",e);
                QqjBaseAdCallback baseAdCallback = getCallback(NativeLoader.this);
                if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_NETWORK_ERROR,"网络异常~");

            }

            @Override
            public void onResult(int code, String msg, InnerAdContentApi.Results results) {
                // Only results with code 0 go on. A missing result or any other code reports msg
                // with CODE_HTTP_REQUEST_ERROR.
                if (results==null || results.code!=0){
                    QqjBaseAdCallback baseAdCallback = getCallback(NativeLoader.this);
                    if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_HTTP_REQUEST_ERROR,msg);
                    return;
                }

                // Missing data, or an activity or callback cleared since load, stops here with
                // CODE_DATA_NOF_FOUND.
                if (results.data==null || getActivity(NativeLoader.this)==null || getCallback(NativeLoader.this)==null){
                    QqjBaseAdCallback baseAdCallback = getCallback(NativeLoader.this);
                    if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_DATA_NOF_FOUND,"请求到的数据为空~");
                    return;
                }

                InnerAdContentApi.SmAdInfoBean data = results.data;

                if (getInfoListener(NativeLoader.this)!=null){

                    // Sends ad_title, advertiser_id, plan_id and content_id as a JSON string. A
                    // failing put still lets the partial object through to the listener.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ad_title",data.adTitle);
                        jsonObject.put("advertiser_id",data.advertiserId);
                        jsonObject.put("plan_id",data.planId);
                        jsonObject.put("content_id",data.contentId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    getInfoListener(NativeLoader.this).onRequestId(jsonObject.toString());
                }

                // Clearing first means an unmatched template leaves adView null, so the previous
                // response's view is not delivered again.
                adView = null;
                // Templates 1 to 5 build a NativeWaterAdView and 6 to 8 build a NativeVideoAd. For
                // example, template 7 yields a NativeVideoAd, while 0 or 9 matches no case.
                switch (data.template){
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        adView = new NativeWaterAdView(getActivity(NativeLoader.this), data,adConf,getCallback(NativeLoader.this));
                        break;
                    case 6:
                    case 7:
                    case 8:
                        adView = new NativeVideoAd(getActivity(NativeLoader.this), data,adConf,getCallback(NativeLoader.this));
                        break;

                }

                // An unmatched template reports CODE_NO_FOUND_TYPE_ERROR, and onLoad is not
                // called.
                if (adView == null) {
                    QqjBaseAdCallback baseAdCallback = getCallback(NativeLoader.this);
                    if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_NO_FOUND_TYPE_ERROR,"找不到该广告模板~");
                    return;
                }
                if (getCallback(NativeLoader.this)!=null && adView != null) {
                    getCallback(NativeLoader.this).onLoad(adView);
                }

            }
        });

        // onRequest comes after request() has returned.
        if (this.callback!=null){
            this.callback.onRequest();
        }
        return true;
    }


    @Override
    public void destroy() {

        // destroy calls release on the last built view, if there is one.
        if (adView != null) adView.release();
    }
}
