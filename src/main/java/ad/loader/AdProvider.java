/*
 * Hands out the splash, native, banner and video loaders. Each loader gets a listener that sends
 * the ad details it fetches back to this provider. saveAdInfo parses those details from JSON into
 * the inherited adItem, so the latest report from any loader replaces earlier ones.
 */
package ad.loader;

import android.app.Activity;
import android.content.Context;

import app.ad.base.AdLoader;
import app.ad.base.BaseAdProvider;

import com.renlemex.ad.callback.QqjBannerCallback;
import com.renlemex.ad.callback.QqjNativeCallback;
import com.renlemex.ad.callback.QqjSplashCallback;
import com.renlemex.ad.callback.QqjVideoCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AdProvider extends BaseAdProvider {

    /**
     * Each anonymous listener below routes through here to saveAdInfo on the same provider, so all
     * loaders write into one adItem.
     */
    public static void bridgeSaveAdInfo(AdProvider provider, String info) {
        provider.saveAdInfo(info);
    }

    @Override
    public void init(Context context, String appId) {
    }

    @Override
    public AdLoader<QqjSplashCallback> createSplashLoader(Activity activity) {
        // The splash loader calls onRequestId with a JSON string of the ad's title and ids once
        // its response carries data.
        return new SplashLoader(activity, new RequestIdListener() {
            @Override
            public void onRequestId(String info) {
                bridgeSaveAdInfo(AdProvider.this,info);
            }
        });
    }

    @Override
    public AdLoader<QqjNativeCallback> createNativeLoader(Activity activity) {
        return new NativeLoader(activity, new RequestIdListener() {
            @Override
            public void onRequestId(String info) {
                bridgeSaveAdInfo(AdProvider.this,info);
            }
        });
    }

    @Override
    public AdLoader<QqjBannerCallback> createBannerLoader(Activity activity) {

        return new BannerLoader(activity,new RequestIdListener() {
            @Override
            public void onRequestId(String info) {
                bridgeSaveAdInfo(AdProvider.this,info);
            }
        });
    }

    @Override
    public AdLoader<QqjVideoCallback> createVideoLoader(Activity activity) {
        return new VideoLoader(activity,new RequestIdListener() {
            @Override
            public void onRequestId(String info) {
                bridgeSaveAdInfo(AdProvider.this,info);
            }
        });
    }

    public final void saveAdInfo(String info){

        try {
            // If info is not valid JSON the constructor throws before any assignment, so adItem
            // keeps its old values. optString turns a missing key into an empty string instead of
            // failing.
            JSONObject jsonObject = new JSONObject(info);
            adItem.flag=jsonObject.optString("ad_title");
            adItem.advertiserId=jsonObject.optString("advertiser_id");
            adItem.planId=jsonObject.optString("plan_id");
            adItem.contentId=jsonObject.optString("content_id");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
