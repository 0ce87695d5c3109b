/*
 * Starts the com.qq.e SDK with the app id and creates a new loader for each ad type on request:
 * splash, banner, reward video and native express. Only the banner loader gets extra wiring, a
 * listener that writes the loaded ad's title into the adItem inherited from BaseAdProvider.
 */
package app.ads.qq;

import android.app.Activity;
import android.content.Context;

import app.ad.base.AdLoader;
import app.ad.base.BaseAdProvider;

import com.qq.e.comm.managers.GDTADManager;
import com.renlemex.ad.callback.QqjBannerCallback;
import com.renlemex.ad.callback.QqjNativeCallback;
import com.renlemex.ad.callback.QqjSplashCallback;
import com.renlemex.ad.callback.QqjVideoCallback;

/**
 * 腾讯广告提供者
 */
public class QqAdProvider extends BaseAdProvider {


    @Override
    public void init(Context context, String appId) {
        // 初始化sdk
        GDTADManager.getInstance().initWith(context, appId);
    }

    /**
     * 创建开屏广告加载器
     */
    @Override
    public AdLoader<QqjSplashCallback> createSplashLoader(Activity activity) {
        return new SplashAdLoader(activity);
    }

    /**
     * 创建横幅广告加载器
     */
    @Override
    public AdLoader<QqjBannerCallback> createBannerLoader(Activity activity) {
        // Each banner this loader loads overwrites adItem.flag with its title, so the flag holds
        // the most recently loaded banner's title.
        return new BannerAdLoader(activity, flag -> adItem.flag = flag);
    }

    /**
     * 创建激励视频广告加载器
     */
    @Override
    public AdLoader<QqjVideoCallback> createVideoLoader(Activity activity) {
        return new RewardVideoAdLoader(activity);
    }

    /**
     * 创建信息流广告加载器
     */
    @Override
    public AdLoader<QqjNativeCallback> createNativeLoader(Activity activity) {
        return new NativeExpressAdLoader(activity);
    }
}
