/*
 * Declares what an ad platform must offer: one init call with an app id, then one load method per
 * format. Each load method returns the AdLoader it used, so the caller can later destroy it.
 */
package app.ad.base;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;
import com.renlemex.ad.callback.QqjBannerCallback;
import com.renlemex.ad.callback.QqjNativeCallback;
import com.renlemex.ad.callback.QqjSplashCallback;
import com.renlemex.ad.callback.QqjVideoCallback;

/**
 * 广告平台需要实现的接口
 */
public interface AdProvider {

    /**
     * 初始化广告平台
     *
     * @param context
     * @param appId
     */
    void init(Context context, String appId);

    /**
     * Only splash takes a container. In BaseAdProvider the other three formats pass null for it to
     * their loaders.
     */
    AdLoader loadSplash(QqjAdItem qqjAdItem, QqjAdConf qqjAdConf, ViewGroup viewGroup, Activity activity, QqjSplashCallback qqjSplashCallback);

    AdLoader loadBanner(QqjAdItem qqjAdItem, QqjAdConf qqjAdConf, Activity activity, QqjBannerCallback qqjBannerCallback);

    AdLoader loadNative(QqjAdItem qqjAdItem, QqjAdConf qqjAdConf, Activity activity, QqjNativeCallback qqjNativeCallback);

    AdLoader loadVideo(QqjAdItem qqjAdItem, QqjAdConf qqjAdConf, Activity activity, QqjVideoCallback qqjVideoCallback);
}
