/*
 * Implements the four load methods once for every platform. Each stores the ad item in adItem,
 * asks the subclass's factory for a loader, starts it with load, and returns the loader.
 * Subclasses supply only init and the factories. The boolean from load is discarded, so a caller
 * gets a loader back even when no request started. It gets null only when the factory returns
 * null.
 */
package app.ad.base;

import android.app.Activity;
import android.view.ViewGroup;

import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;
import com.renlemex.ad.callback.QqjBannerCallback;
import com.renlemex.ad.callback.QqjNativeCallback;
import com.renlemex.ad.callback.QqjSplashCallback;
import com.renlemex.ad.callback.QqjVideoCallback;

/**
 * 广告加载基类
 */
public abstract class BaseAdProvider implements AdProvider {
    /**
     * Shared by every load on this provider and overwritten by each one. Subclass request-id
     * listeners write into it, so it reflects the item of the most recent load.
     */
    public QqjAdItem adItem; //广告参数

    /**
     * Loaders call it with the request id they read from a loaded, shown or clicked ad.
     */
    public interface RequestIdListener {
        /**
         * 请求id回调
         *
         * @param requestId
         */
        void onRequestId(String requestId);
    }

    /**
     * 初始化开屏广告
     *
     * @param qqjAdItem
     * @param qqjAdConf
     * @param viewGroup
     * @param activity
     * @param qqjSplashCallback
     * @return
     */
    @Override
    public AdLoader loadSplash(QqjAdItem qqjAdItem, QqjAdConf qqjAdConf, ViewGroup viewGroup, Activity activity, QqjSplashCallback qqjSplashCallback) {
        // Set before the loader is created and started, so a request id reported during this load
        // lands on this item.
        adItem = qqjAdItem;
        AdLoader<QqjSplashCallback> adLoader = createSplashLoader(activity);
        if (adLoader != null) {
            adLoader.load(qqjAdItem, qqjAdConf, viewGroup, qqjSplashCallback);
        }
        return adLoader;
    }

    public abstract AdLoader<QqjSplashCallback> createSplashLoader(Activity activity);

    /**
     * 初始化banner广告
     *
     * @param qqjAdItem
     * @param qqjAdConf
     * @param activity
     * @param qqjBannerCallback
     * @return
     */
    @Override
    public AdLoader loadBanner(QqjAdItem qqjAdItem, QqjAdConf qqjAdConf, Activity activity, QqjBannerCallback qqjBannerCallback) {
        adItem = qqjAdItem;
        AdLoader<QqjBannerCallback> adLoader = createBannerLoader(activity);
        if (adLoader != null) {
            // The banner and native loaders ignore the container and return their view through
            // onLoad.
            adLoader.load(qqjAdItem, qqjAdConf, null, qqjBannerCallback);
        }
        return adLoader;
    }

    public abstract AdLoader<QqjBannerCallback> createBannerLoader(Activity activity);

    /**
     * 初始化信息流广告
     *
     * @param qqjAdItem
     * @param qqjAdConf
     * @param activity
     * @param qqjNativeCallback
     * @return
     */
    @Override
    public AdLoader loadNative(QqjAdItem qqjAdItem, QqjAdConf qqjAdConf, Activity activity, QqjNativeCallback qqjNativeCallback) {
        adItem = qqjAdItem;
        AdLoader<QqjNativeCallback> adLoader = createNativeLoader(activity);
        if (adLoader != null) {
            adLoader.load(qqjAdItem, qqjAdConf, null, qqjNativeCallback);
        }
        return adLoader;
    }

    public abstract AdLoader<QqjNativeCallback> createNativeLoader(Activity activity);

    /**
     * 初始化激励视频
     *
     * @param qqjAdItem
     * @param qqjAdConf
     * @param activity
     * @param qqjVideoCallback
     * @return
     */
    @Override
    public AdLoader loadVideo(QqjAdItem qqjAdItem, QqjAdConf qqjAdConf, Activity activity, QqjVideoCallback qqjVideoCallback) {
        adItem = qqjAdItem;
        AdLoader<QqjVideoCallback> adLoader = createVideoLoader(activity);
        if (adLoader != null) {
            adLoader.load(qqjAdItem, qqjAdConf, null, qqjVideoCallback);
        }
        return adLoader;
    }

    public abstract AdLoader<QqjVideoCallback> createVideoLoader(Activity activity);
}
