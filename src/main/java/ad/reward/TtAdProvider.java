/*
 * Connects the ad SDK to the provider base. init builds the SDK configuration and keeps the
 * manager it returns. Each createXLoader hands that manager to a loader for one ad format. Each
 * loader also gets an anonymous RequestIdListener that stores the reported request id in the flag
 * of adItem. adItem is the item inherited from BaseAdProvider and is set by the loadX method that
 * calls the factory.
 */
package ad.reward;

import android.app.Activity;
import android.content.Context;

import app.ad.base.AdLoader;
import app.ad.base.BaseAdProvider;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.renlemex.ad.callback.QqjBannerCallback;
import com.renlemex.ad.callback.QqjNativeCallback;
import com.renlemex.ad.callback.QqjSplashCallback;
import com.renlemex.ad.callback.QqjVideoCallback;

/**
 * 穿山甲广告商接入实现文件
 */
public class TtAdProvider extends BaseAdProvider {

    /**
     * Shared by all four factories. It stays null until init runs or a factory fills it from
     * TTAdSdk.getAdManager().
     */
    public TTAdManager ttAdManager;

    /**
     * 初化穿山甲广告SKD
     *
     * @param context 上下文
     * @param appId   穿山甲APPID
     */
    @Override
    public void init(Context context, String appId) {
        TTAdConfig config = new TTAdConfig.Builder()
                .appId(appId) // 穿山甲广告AppId
                .useTextureView(true) //视频流播放使用TextureView还是SurfaceView
                .titleBarTheme(1) //落地页主题
                .allowShowNotify(true) //是否允许SDK弹出下载提示
                .debug(false) //DEBUG开关
                .directDownloadNetworkType(4, 5) //允许直接下载的网络状态
                .supportMultiProcess(true) //是否支持多进程
                .asyncInit(true)
                .needClearTaskReset()
                .build();
        // The returned manager is kept so that later loaders reuse it instead of asking the SDK
        // again.
        ttAdManager = TTAdSdk.init(context, config);
    }

    /**
     * 创建一个开屏广告加载器
     *
     * @param activity
     * @return
     */
    @Override
    public AdLoader<QqjSplashCallback> createSplashLoader(Activity activity) {
        // This is the fallback for a factory call made before init. The manager fetched here is
        // stored in the field, so later factories skip this branch.
        if (ttAdManager == null) {
            ttAdManager = TTAdSdk.getAdManager();
        }
        // The listener writes into whatever adItem the provider holds when the id arrives. A later
        // loadX on this provider replaces the item that receives it.
        return new TtSplashLoader(ttAdManager, activity, new RequestIdListener() {
            @Override
            public void onRequestId(String requestId) {
                adItem.flag = requestId;
            }
        });
    }

    /**
     * 创建一个banner广告加载器
     *
     * @param activity
     * @return
     */
    @Override
    public AdLoader<QqjBannerCallback> createBannerLoader(Activity activity) {
        if (ttAdManager == null) {
            ttAdManager = TTAdSdk.getAdManager();
        }
        return new TtBannerLoader(ttAdManager, activity, new RequestIdListener() {
            @Override
            public void onRequestId(String requestId) {
                adItem.flag = requestId;
            }
        });
    }

    /**
     * 创建一个信息流广告加载器
     *
     * @param activity
     * @return
     */
    @Override
    public AdLoader<QqjNativeCallback> createNativeLoader(Activity activity) {
        if (ttAdManager == null) {
            ttAdManager = TTAdSdk.getAdManager();
        }
        return new TtNativeLoader(ttAdManager, activity, new RequestIdListener() {
            @Override
            public void onRequestId(String requestId) {
                adItem.flag = requestId;
            }
        });
    }

    /**
     * 创建一个激励视频广告加载器
     *
     * @param activity
     * @return
     */
    @Override
    public AdLoader<QqjVideoCallback> createVideoLoader(Activity activity) {
        if (ttAdManager == null) {
            ttAdManager = TTAdSdk.getAdManager();
        }
        // The rewarded-video loader gets the same manager and the same request-id wiring as the
        // other three formats.
        return new RewardVideoLoader(ttAdManager, activity, new RequestIdListener() {
            @Override
            public void onRequestId(String requestId) {
                adItem.flag = requestId;
            }
        });
    }
}
