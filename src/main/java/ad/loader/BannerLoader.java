/*
 * Fetches a banner ad from InnerAdContentApi and wraps the returned data in a BannerAdView. load
 * checks its inputs, stores the callback, builds request params from the ad item, the config and
 * device data, starts the request and then calls onRequest. The response ends in either onError or
 * onLoad. On success it first sends the ad's title and ids as JSON to the info listener.
 */
package ad.loader;

import android.app.Activity;
import android.view.ViewGroup;

import app.ad.base.AdLoader;
import app.ad.base.BaseAdProvider;

import app.ads.AppConfig;
import app.ads.DeviceInfo;

import ad.view.BannerAdView;

import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;
import com.renlemex.ad.callback.QqjBannerCallback;
import com.renlemex.ad.callback.QqjBaseAdCallback;
import com.renlemex.api.InnerAdContentApi;
import com.renlemex.conf.QqjError;

import app.net.http.Callback;

import app.ads.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerLoader implements AdLoader<QqjBannerCallback> {

    public QqjBannerCallback callback;
    public Activity activity;
    public BaseAdProvider.RequestIdListener infoListener;

    public BannerLoader(Activity activity, BaseAdProvider.RequestIdListener infoListener) {
        this.activity = activity;
        this.infoListener = infoListener;
    }

    /**
     * These getters let the anonymous request callback read the loader's fields when the response
     * arrives, not when load ran. A second load before the first response therefore switches the
     * callback that the first response reports to.
     */
    public static Activity getActivity(BannerLoader loader) {
        return loader.activity;
    }

    public static QqjBannerCallback getCallback(BannerLoader loader) {
        return loader.callback;
    }

    public static BaseAdProvider.RequestIdListener getInfoListener(BannerLoader loader) {
        return loader.infoListener;
    }

    @Override
    public boolean load(QqjAdItem adItem, final QqjAdConf adConf, ViewGroup containerView, final QqjBannerCallback callback) {
        // Returns false without touching the callback. Every later path returns true and reports
        // its outcome only through the callback.
        if (callback==null || activity==null){
            return false;
        }

        this.callback = callback;
        InnerAdContentApi.Params params = new InnerAdContentApi.Params();
        params.ad_id = adItem.codeId;
        params.ad_platform = "my";
        params.position = adConf.getPosition();
        String apiKey = AppConfig.getAppKey(activity.getApplicationContext());
        // fullParams combines the app key, read via the application context, with the config's app
        // data map through DeviceInfo.buildUrl.
        params.fullParams = DeviceInfo.getInstance().buildUrl(apiKey,null, adConf.getAppDataMap(),activity.getApplicationContext());
        new InnerAdContentApi().request(params, new Callback<InnerAdContentApi.Results>() {
            @Override
            public void onFailure(Exception e) {
                QqjBaseAdCallback baseAdCallback = getCallback(BannerLoader.this);
                if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_HTTP_REQUEST_ERROR,e.toString());
                Logger.log("",e);
            }

            @Override
            public void onError(Exception e) {
                Logger.log("",e);
                QqjBaseAdCallback baseAdCallback = getCallback(BannerLoader.this);
                if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_NETWORK_ERROR,"网络异常~");
            }

            @Override
            public void onResult(int code, String msg, InnerAdContentApi.Results results) {
                // A reply counts as success only when results exists and its code is 0. Otherwise
                // the msg argument goes out with CODE_HTTP_REQUEST_ERROR.
                if (results==null || results.code!=0){
                    QqjBaseAdCallback baseAdCallback = getCallback(BannerLoader.this);
                    if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_HTTP_REQUEST_ERROR,msg);
                    return;
                }
                // Missing data, or an activity or callback field cleared since load, ends with
                // CODE_DATA_NOF_FOUND and no view is built.
                if (results.data==null || getActivity(BannerLoader.this)==null || getCallback(BannerLoader.this)==null){
                    QqjBaseAdCallback baseAdCallback = getCallback(BannerLoader.this);
                    if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_DATA_NOF_FOUND,"请求到的数据为空~");
                    return;
                }
                InnerAdContentApi.SmAdInfoBean data = results.data;
                if (getInfoListener(BannerLoader.this)!=null){

                    // Keys are ad_title, advertiser_id, plan_id and content_id, which saveAdInfo
                    // in AdProvider reads back. If a put throws, the listener still gets the keys
                    // added before it.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("ad_title",data.adTitle);
                        jsonObject.put("advertiser_id",data.advertiserId);
                        jsonObject.put("plan_id",data.planId);
                        jsonObject.put("content_id",data.contentId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    getInfoListener(BannerLoader.this).onRequestId(jsonObject.toString());
                }

                BannerAdView bannerAdView = new BannerAdView(getActivity(BannerLoader.this), data,adConf,getCallback(BannerLoader.this));
                getCallback(BannerLoader.this).onLoad(bannerAdView);
            }
        });

        // onRequest is called only after request() has returned.
        if (this.callback!=null){
            this.callback.onRequest();
        }
        return true;
    }

    @Override
    public void destroy() {

    }
}
