/*
 * Fetches a splash ad from InnerAdContentApi and puts it straight into the caller's container
 * view. No view is handed back through an onLoad step. load needs a non-null container as well as
 * a callback and activity. On success it sends the ad's title and ids as JSON to the info
 * listener, replaces the container's children with a SplashView wired to the callback, and calls
 * onShow. Unlike the banner and native loaders, a network error ends with onTimeOver instead of an
 * error code.
 */
package ad.loader;

import android.app.Activity;
import android.view.ViewGroup;

import app.ad.base.AdLoader;
import app.ad.base.BaseAdProvider;

import ad.view.SplashView;

import app.ads.AppConfig;
import app.ads.DeviceInfo;

import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;
import com.renlemex.ad.callback.QqjBaseAdCallback;
import com.renlemex.ad.callback.QqjSplashCallback;
import com.renlemex.api.InnerAdContentApi;
import com.renlemex.conf.QqjError;

import app.net.http.Callback;

import app.ads.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashLoader implements AdLoader<QqjSplashCallback> {

    public QqjSplashCallback callback;
    public Activity activity;
    public BaseAdProvider.RequestIdListener infoListener;

    /**
     * The activity given here is used for the app key, the device params and the SplashView's
     * context.
     */
    public SplashLoader(Activity activity, BaseAdProvider.RequestIdListener infoListener) {
        this.activity = activity;
        this.infoListener = infoListener;
    }

    public static BaseAdProvider.RequestIdListener getInfoListener(SplashLoader loader) {
        return loader.infoListener;
    }

    public static Activity getActivity(SplashLoader loader) {
        return loader.activity;
    }

    public static QqjSplashCallback getCallback(SplashLoader loader) {
        return loader.callback;
    }

    @Override
    public boolean load(QqjAdItem adItem, QqjAdConf adConf, final ViewGroup containerView, QqjSplashCallback callback) {
        // containerView is required here because a successful response adds the splash directly
        // into it.
        if (callback==null || containerView==null || activity==null){
            return false;
        }
        this.callback = callback;
        InnerAdContentApi.Params params = new InnerAdContentApi.Params();
        params.ad_id = adItem.codeId;
        params.ad_platform = "my";
        params.position = adConf.getPosition();
        String apiKey = AppConfig.getAppKey(activity.getApplicationContext());
        // fullParams joins the app key and the config's app data map through DeviceInfo.buildUrl.
        params.fullParams = DeviceInfo.getInstance().buildUrl(apiKey,null, adConf.getAppDataMap(),activity.getApplicationContext());
        new InnerAdContentApi().request(params, new Callback<InnerAdContentApi.Results>() {
            @Override
            public void onFailure(Exception e) {
                // A transport failure reports CODE_HTTP_REQUEST_ERROR with the exception text.
                QqjBaseAdCallback baseAdCallback = getCallback(SplashLoader.this);
                if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_HTTP_REQUEST_ERROR,e.toString());
                Logger.log("",e);
            }

            @Override
            public void onError(Exception e) {
                // A network error is logged and then reported as onTimeOver, not onError with a
                // code.
                Logger.log("",e);
                QqjSplashCallback splashCallback = getCallback(SplashLoader.this);
                if (splashCallback!=null) splashCallback.onTimeOver();
            }

            @Override
            public void onResult(int code, String msg, InnerAdContentApi.Results results) {
                // A missing result or a non-zero code reports msg with CODE_HTTP_REQUEST_ERROR and
                // adds no view.
                if (results==null || results.code!=0){
                    QqjBaseAdCallback baseAdCallback = getCallback(SplashLoader.this);
                    if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_HTTP_REQUEST_ERROR,msg);
                    return;
                }

                InnerAdContentApi.SmAdInfoBean data = results.data;
                // Only non-null data produces a view. The listener report is sent before the view
                // is attached.
                if (data!=null){
                    if (getInfoListener(SplashLoader.this)!=null){

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("ad_title",data.adTitle);
                            jsonObject.put("advertiser_id",data.advertiserId);
                            jsonObject.put("plan_id",data.planId);
                            jsonObject.put("content_id",data.contentId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The JSON keys match the ones saveAdInfo in AdProvider reads. If a put
                        // throws, the keys added before it are still sent.
                        getInfoListener(SplashLoader.this).onRequestId(jsonObject.toString());
                    }
                    SplashView splashView = new SplashView(getActivity(SplashLoader.this), data);
                    // The view gets the callback before it is attached.
                    splashView.setAdCallBack(getCallback(SplashLoader.this));
                    // removeAllViews leaves the splash as the container's only child.
                    // containerView is the final parameter captured from load.
                    containerView.removeAllViews();
                    containerView.addView(splashView);

                    // onShow fires right after addView.
                    if (getCallback(SplashLoader.this)!=null){
                        getCallback(SplashLoader.this).onShow();
                    }

                }else {
                    // Null data reports CODE_DATA_NOF_FOUND and leaves the container as it was.
                    QqjBaseAdCallback baseAdCallback = getCallback(SplashLoader.this);
                    if (baseAdCallback!=null) baseAdCallback.onError(QqjError.CODE_DATA_NOF_FOUND,"请求到的数据为空~");
                }
            }
        });

        // onRequest is called once request() has returned.
        if (this.callback!=null){
            this.callback.onRequest();
        }
        return true;
    }

    @Override
    public void destroy() {

    }
}
