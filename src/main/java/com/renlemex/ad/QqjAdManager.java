package com.renlemex.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import app.ad.base.AdLoader;
import app.ad.base.AdProvider;
import app.ads.AppConfig;
import app.ads.DeviceInfo;
import app.ads.Logger;
import app.ads.qq.QqAdProvider;
import app.net.http.Callback;
import app.network.NetworkMonitor;
import app.prefs.PrefsHelper;
import app.thread.MainThreadExecutor;

import ad.reward.TtAdProvider;

import com.renlemex.ad.callback.QqjAdInitCallback;
import com.renlemex.ad.callback.QqjBannerCallback;
import com.renlemex.ad.callback.QqjBaseAdCallback;
import com.renlemex.ad.callback.QqjNativeCallback;
import com.renlemex.ad.callback.QqjSplashCallback;
import com.renlemex.ad.callback.QqjVideoCallback;
import com.renlemex.api.AdInitApi;
import com.renlemex.api.BaseApi;
import com.renlemex.api.RefreshCodeIdApi;
import com.renlemex.conf.QqjError;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告管理：初始化广告平台与广告位，按位置标识展示广告，主平台失败时改用备用平台
 */
public class QqjAdManager {

    public static volatile QqjAdManager instance;

    public Context context;
    public boolean networkStarted;
    public HashMap<String, HashMap<String, String>> appDataMaps = new HashMap<>(); // appId -> 媒体数据
    public HashMap<String, AdInitApi.AdPosition> positions = new HashMap<>(); // 位置标识 -> 广告位
    public HashMap<String, AdProvider> providers = new HashMap<>(); // 平台标识 -> 广告平台
    public List<AdLoader> loaders = new ArrayList<>();

    public static QqjAdManager getInstance() {
        if (instance == null) {
            synchronized (QqjAdManager.class) {
                if (instance == null) {
                    instance = new QqjAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts one ad load on a provider; returns the loader it started, or null.
     */
    public interface Load<C> {
        AdLoader load(AdProvider provider, QqjAdItem item, C callback);
    }

    public void init(final String appId, HashMap<String, String> appData, Context context, final QqjAdInitCallback callback) {
        this.context = context.getApplicationContext();
        appDataMaps.put(appId, appData);
        if (!networkStarted) {
            networkStarted = true;
            NetworkMonitor.getInstance().init(this.context);
        }
        AdInitApi.Params params = new AdInitApi.Params();
        params.key = appId;
        params.fullParams = DeviceInfo.getInstance().buildUrl(appId, null, appData, this.context);
        new AdInitApi().request(params, new Callback<AdInitApi.Results>() {
            @Override
            public void onResult(int code, String msg, AdInitApi.Results response) {
                if (response == null || response.code != 0) {
                    callback.onFail(QqjError.CODE_AD_SDK_INIT_FAIL, QqjError.MSG_AD_SDK_INIT_FAIL);
                    return;
                }
                if (response.data == null) {
                    callback.onFail(QqjError.CODE_DATA_NOF_FOUND, QqjError.MSG_DATA_NOF_FOUND);
                    return;
                }
                for (AdInitApi.AdPosition position : response.data.adPositionList) {
                    positions.put(position.name, position);
                }
                for (AdInitApi.AdPlatform platform : response.data.adPlatformList) {
                    AdProvider provider = createProvider(platform.pl);
                    if (provider != null) {
                        provider.init(QqjAdManager.this.context, platform.id);
                        providers.put(platform.pl, provider);
                    }
                }
                PrefsHelper.putString(QqjAdManager.this.context, "novel_data_" + appId, BaseApi.GSON.toJson(response.data));
                callback.onSuccess();
            }

            @Override
            public void onError(Exception e) {
                Logger.error("ad init", e);
                callback.onFail(QqjError.CODE_NETWORK_ERROR, QqjError.MSG_NETWORK_ERROR);
            }

            @Override
            public void onFailure(Exception e) {
                Logger.error("ad init", e);
                callback.onFail(QqjError.CODE_AD_SDK_INIT_FAIL, QqjError.MSG_AD_SDK_INIT_FAIL);
            }
        });
    }

    public static AdProvider createProvider(String pl) {
        if ("my".equals(pl)) {
            return new ad.loader.AdProvider();
        } else if ("tt".equals(pl)) {
            return new TtAdProvider();
        } else if ("qq".equals(pl)) {
            return new QqAdProvider();
        }
        return null;
    }

    public void destroyAd(String appId) {
        for (AdLoader loader : loaders) {
            loader.destroy();
        }
        loaders.clear();
        appDataMaps.remove(appId);
    }

    public HashMap<String, String> getAppDataMap(String appId) {
        return appDataMaps.get(appId);
    }

    public String getNovelData(String appId, Context context) {
        return PrefsHelper.getString(context, "novel_data_" + appId, null);
    }

    /**
     * 通知宿主应用：动作为 name 的广播，extra "data" 为 json
     */
    public void dispatchEvent(String name, String json) {
        Intent intent = new Intent(name);
        intent.putExtra("data", json);
        context.sendBroadcast(intent);
    }

    public void showSplash(final QqjAdConf conf, final ViewGroup container, final Activity activity, QqjSplashCallback callback) {
        show(conf, callback, QqjSplashCallback.class, new Load<QqjSplashCallback>() {
            @Override
            public AdLoader load(AdProvider provider, QqjAdItem item, QqjSplashCallback callback) {
                return provider.loadSplash(item, conf, container, activity, callback);
            }
        });
    }

    public void showBanner(final QqjAdConf conf, final Activity activity, QqjBannerCallback callback) {
        show(conf, callback, QqjBannerCallback.class, new Load<QqjBannerCallback>() {
            @Override
            public AdLoader load(AdProvider provider, QqjAdItem item, QqjBannerCallback callback) {
                return provider.loadBanner(item, conf, activity, callback);
            }
        });
    }

    public void showNative(final QqjAdConf conf, final Activity activity, QqjNativeCallback callback) {
        show(conf, callback, QqjNativeCallback.class, new Load<QqjNativeCallback>() {
            @Override
            public AdLoader load(AdProvider provider, QqjAdItem item, QqjNativeCallback callback) {
                return provider.loadNative(item, conf, activity, callback);
            }
        });
    }

    public void showVideo(final QqjAdConf conf, final Activity activity, QqjVideoCallback callback) {
        show(conf, callback, QqjVideoCallback.class, new Load<QqjVideoCallback>() {
            @Override
            public AdLoader load(AdProvider provider, QqjAdItem item, QqjVideoCallback callback) {
                return provider.loadVideo(item, conf, activity, callback);
            }
        });
    }

    public <C extends QqjBaseAdCallback> void show(QqjAdConf conf, C callback, Class<C> type, Load<C> load) {
        AdInitApi.AdPosition position = positions.get(conf.getPosition());
        if (position == null) {
            callback.onError(QqjError.CODE_AD_NOT_FOUND, QqjError.MSG_AD_NOT_FOUND);
            return;
        }
        show(position, false, conf, callback, type, load);
    }

    /**
     * Loads the position on its primary platform, or on its backup (pl2/val2); an error of the
     * primary is reported and, when there is a backup, the show goes on there.
     */
    public <C extends QqjBaseAdCallback> void show(final AdInitApi.AdPosition position, final boolean backup, final QqjAdConf conf,
                                                   final C callback, final Class<C> type, final Load<C> load) {
        AdProvider provider = providers.get(backup ? position.pl2 : position.pl);
        if (provider == null) {
            callback.onError(QqjError.CODE_AD_CLASS_NOT_FOUND, QqjError.MSG_AD_CLASS_NOT_FOUND);
            return;
        }
        final QqjAdItem item = new QqjAdItem();
        item.position = position.name;
        item.platform = backup ? position.pl2 : position.pl;
        item.codeId = backup ? position.val2 : position.val;
        item.adIndex = position.adIndex;
        item.backup = backup;
        C wrapped = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            if ("onError".equals(method.getName())) {
                refreshCodeId(position, item, (Integer) args[0], conf);
                if (!backup && position.pl2 != null && !position.pl2.isEmpty()) {
                    MainThreadExecutor.getInstance().execute(() -> show(position, true, conf, callback, type, load));
                    return null;
                }
            }
            try {
                return method.invoke(callback, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }));
        AdLoader loader = load.load(provider, item, wrapped);
        if (loader != null) {
            loaders.add(loader);
        }
    }

    /**
     * 上报失败的广告 id；应答带回新的广告 id 与平台时，替换该位置的主平台
     */
    public void refreshCodeId(final AdInitApi.AdPosition position, QqjAdItem item, int status, QqjAdConf conf) {
        RefreshCodeIdApi.Params params = new RefreshCodeIdApi.Params();
        params.adId = item.codeId;
        params.adPlatform = item.platform;
        params.adIndex = String.valueOf(item.adIndex);
        params.status = status;
        params.isBackup = item.backup ? 1 : 0;
        params.fullParams = DeviceInfo.getInstance().buildUrl(AppConfig.getAppKey(context), null, conf.getAppDataMap(), context);
        new RefreshCodeIdApi().request(params, new Callback<RefreshCodeIdApi.Results>() {
            @Override
            public void onResult(int code, String msg, RefreshCodeIdApi.Results response) {
                if (response != null && response.data != null && response.data.adId != null && response.data.adPlatform != null) {
                    position.val = response.data.adId;
                    position.pl = response.data.adPlatform;
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.error("refreshCodeId", e);
            }

            @Override
            public void onFailure(Exception e) {
                Logger.error("refreshCodeId", e);
            }
        });
    }
}
