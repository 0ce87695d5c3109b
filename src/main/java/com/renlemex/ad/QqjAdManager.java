/*
 * Fetches ad configuration from the server per app id, then shows splash, banner, native and
 * rewarded-video ads by position name. init fills the shared positions and providers maps. Each
 * show call looks up the position, takes its primary platform's provider, builds a QqjAdItem and
 * hands the load to that provider. The caller's callback is wrapped so every event passes straight
 * through except onError. That one reports the failure to the server and, on a first failure where
 * a backup platform exists, loads again on it. Loaders returned by providers are kept until
 * destroyAd.
 */
package com.renlemex.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告管理：初始化广告平台与广告位，按位置标识展示广告，主平台失败时改用备用平台
 */
public class QqjAdManager {

    /**
     * Created lazily by getInstance; volatile so the double-checked locking there never hands out
     * a half-built manager.
     */
    public static volatile QqjAdManager instance;

    /**
     * Application context set by init; dispatchEvent and refreshCodeId use it, so both need init
     * to have run first.
     */
    public Context context;
    /**
     * Makes NetworkMonitor start only on the first init, even when init is called for several app
     * ids.
     */
    public boolean networkStarted;
    /**
     * Entry removed by destroyAd; getAppDataMap returns null for an id never passed to init or
     * already destroyed.
     */
    public HashMap<String, HashMap<String, String>> appDataMaps = new HashMap<>(); // appId -> 媒体数据
    /**
     * Shared by all app ids, so a later init naming the same position replaces the earlier entry.
     * refreshCodeId edits these objects in place, so a refreshed primary id is used by every later
     * show of that position.
     */
    public HashMap<String, AdInitApi.AdPosition> positions = new HashMap<>(); // 位置标识 -> 广告位
    /**
     * Keyed by the platform string from the init response. Only platforms createProvider knows end
     * up here, so a position naming any other platform fails in findProvider.
     */
    public HashMap<String, AdProvider> providers = new HashMap<>(); // 平台标识 -> 广告平台
    /**
     * Every non-null loader a provider returned, held so destroyAd can destroy them; only
     * destroyAd clears it.
     */
    public List<AdLoader> loaders = new ArrayList<>();

    /**
     * The unlocked check skips synchronization once the manager exists; the second check inside
     * the lock stops two threads racing on the first call from creating two managers.
     */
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

    public void init(final String appId, HashMap<String, String> appData, Context context, final QqjAdInitCallback callback) {
        // Keeps the application context rather than the caller's, so the singleton holding it
        // doesn't keep an Activity alive.
        this.context = context.getApplicationContext();
        // Stored before the request, so getAppDataMap already answers even if init then fails.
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
                // Error mapping: no response or a non-zero server code reports an init failure,
                // and a successful answer without data reports data-not-found. onError maps to a
                // network error and onFailure back to an init failure.
                if (response == null || response.code != 0) {
                    callback.onFail(QqjError.CODE_AD_SDK_INIT_FAIL, QqjError.MSG_AD_SDK_INIT_FAIL);
                    return;
                }
                if (response.data == null) {
                    callback.onFail(QqjError.CODE_DATA_NOF_FOUND, QqjError.MSG_DATA_NOF_FOUND);
                    return;
                }
                // Positions are keyed by name, the value findPosition later reads from
                // QqjAdConf.getPosition; with duplicate names the last one in the list wins.
                for (AdInitApi.AdPosition position : response.data.adPositionList) {
                    positions.put(position.name, position);
                }
                // A fresh provider is created and initialised for each platform on every init,
                // replacing any provider already stored under that key. Unknown platform strings
                // yield null and are skipped.
                for (AdInitApi.AdPlatform platform : response.data.adPlatformList) {
                    AdProvider provider = createProvider(platform.pl);
                    if (provider != null) {
                        provider.init(QqjAdManager.this.context, platform.id);
                        providers.put(platform.pl, provider);
                    }
                }
                // Saves the whole data block as JSON under novel_data_ plus the app id. It is
                // written before onSuccess, so the callback can already read it through
                // getNovelData.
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

    /**
     * Maps an init response's platform string to a provider: my, tt and qq are known. Anything
     * else, null included, returns null because equals is called on the literal.
     */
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

    /**
     * Destroys every kept loader, whichever app id it was loaded for, then drops only this app
     * id's media data. Positions and providers stay, so later show calls still find them.
     */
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

    /**
     * Returns the JSON saved by a successful init, or null if none was saved for this app id. It
     * reads preferences directly and doesn't depend on init having run in this process.
     */
    public String getNovelData(String appId, Context context) {
        return PrefsHelper.getString(context, "novel_data_" + appId, null);
    }

    /**
     * 通知宿主应用：动作为 name 的广播，extra "data" 为 json
     */
    public void dispatchEvent(String name, String json) {
        // The intent names no package or component, so any receiver registered for the action name
        // gets it.
        Intent intent = new Intent(name);
        intent.putExtra("data", json);
        context.sendBroadcast(intent);
    }

    public void showSplash(QqjAdConf conf, ViewGroup container, Activity activity, QqjSplashCallback callback) {
        // findPosition has already told the callback when it returns null, so nothing more is
        // reported here; a show always starts on the primary platform.
        AdInitApi.AdPosition position = findPosition(conf, callback);
        if (position != null) {
            loadSplash(position, false, conf, container, activity, callback);
        }
    }

    /**
     * Loads on the primary (backup false) or backup platform. The wrapper forwards events as they
     * come, except onError, which goes through onLoadError with a Runnable that calls this method
     * again with backup true; within this class that Runnable is the only caller passing true.
     */
    public void loadSplash(final AdInitApi.AdPosition position, final boolean backup, final QqjAdConf conf,
            final ViewGroup container, final Activity activity, final QqjSplashCallback callback) {
        // Returns null after reporting the error itself, for example when the backup platform has
        // no registered provider.
        AdProvider provider = findProvider(position, backup, callback);
        if (provider == null) {
            return;
        }
        // Captured by the wrapper so onLoadError knows which platform and id failed and whether
        // this load was already the backup.
        final QqjAdItem item = createItem(position, backup);
        // keepLoader ignores a null return, so a provider that returns no loader leaves nothing
        // for destroyAd.
        keepLoader(provider.loadSplash(item, conf, container, activity, new QqjSplashCallback() {
            @Override
            public void onRequest() {
                callback.onRequest();
            }

            @Override
            public void onError(int code, String msg) {
                onLoadError(position, item, code, msg, conf, callback, new Runnable() {
                    @Override
                    public void run() {
                        loadSplash(position, true, conf, container, activity, callback);
                    }
                });
            }

            @Override
            public void onClick() {
                callback.onClick();
            }

            @Override
            public void onShow() {
                callback.onShow();
            }

            @Override
            public void onSkip() {
                callback.onSkip();
            }

            @Override
            public void onTimeOver() {
                callback.onTimeOver();
            }
        }));
    }

    public void showBanner(QqjAdConf conf, Activity activity, QqjBannerCallback callback) {
        AdInitApi.AdPosition position = findPosition(conf, callback);
        if (position != null) {
            loadBanner(position, false, conf, activity, callback);
        }
    }

    /**
     * Same primary-then-backup flow as loadSplash; onLoad hands the provider's view to the caller
     * untouched.
     */
    public void loadBanner(final AdInitApi.AdPosition position, final boolean backup, final QqjAdConf conf,
            final Activity activity, final QqjBannerCallback callback) {
        AdProvider provider = findProvider(position, backup, callback);
        if (provider == null) {
            return;
        }
        final QqjAdItem item = createItem(position, backup);
        keepLoader(provider.loadBanner(item, conf, activity, new QqjBannerCallback() {
            @Override
            public void onRequest() {
                callback.onRequest();
            }

            @Override
            public void onError(int code, String msg) {
                onLoadError(position, item, code, msg, conf, callback, new Runnable() {
                    @Override
                    public void run() {
                        loadBanner(position, true, conf, activity, callback);
                    }
                });
            }

            @Override
            public void onClick() {
                callback.onClick();
            }

            @Override
            public void onShow() {
                callback.onShow();
            }

            @Override
            public void onLoad(View adView) {
                callback.onLoad(adView);
            }

            @Override
            public void onClose() {
                callback.onClose();
            }
        }));
    }

    public void showNative(QqjAdConf conf, Activity activity, QqjNativeCallback callback) {
        AdInitApi.AdPosition position = findPosition(conf, callback);
        if (position != null) {
            loadNative(position, false, conf, activity, callback);
        }
    }

    /**
     * Same flow as loadBanner, with the native provider call; the backup retry reuses the same
     * conf, activity and callback.
     */
    public void loadNative(final AdInitApi.AdPosition position, final boolean backup, final QqjAdConf conf,
            final Activity activity, final QqjNativeCallback callback) {
        AdProvider provider = findProvider(position, backup, callback);
        if (provider == null) {
            return;
        }
        final QqjAdItem item = createItem(position, backup);
        keepLoader(provider.loadNative(item, conf, activity, new QqjNativeCallback() {
            @Override
            public void onRequest() {
                callback.onRequest();
            }

            @Override
            public void onError(int code, String msg) {
                onLoadError(position, item, code, msg, conf, callback, new Runnable() {
                    @Override
                    public void run() {
                        loadNative(position, true, conf, activity, callback);
                    }
                });
            }

            @Override
            public void onClick() {
                callback.onClick();
            }

            @Override
            public void onShow() {
                callback.onShow();
            }

            @Override
            public void onLoad(View adView) {
                callback.onLoad(adView);
            }

            @Override
            public void onClose() {
                callback.onClose();
            }
        }));
    }

    public void showVideo(QqjAdConf conf, Activity activity, QqjVideoCallback callback) {
        AdInitApi.AdPosition position = findPosition(conf, callback);
        if (position != null) {
            loadVideo(position, false, conf, activity, callback);
        }
    }

    /**
     * Same flow as loadSplash; the reward count from onSettle and the video-finish event pass
     * through unchanged.
     */
    public void loadVideo(final AdInitApi.AdPosition position, final boolean backup, final QqjAdConf conf,
            final Activity activity, final QqjVideoCallback callback) {
        AdProvider provider = findProvider(position, backup, callback);
        if (provider == null) {
            return;
        }
        final QqjAdItem item = createItem(position, backup);
        keepLoader(provider.loadVideo(item, conf, activity, new QqjVideoCallback() {
            @Override
            public void onRequest() {
                callback.onRequest();
            }

            @Override
            public void onError(int code, String msg) {
                onLoadError(position, item, code, msg, conf, callback, new Runnable() {
                    @Override
                    public void run() {
                        loadVideo(position, true, conf, activity, callback);
                    }
                });
            }

            @Override
            public void onClick() {
                callback.onClick();
            }

            @Override
            public void onShow() {
                callback.onShow();
            }

            @Override
            public void onSettle(int reward) {
                callback.onSettle(reward);
            }

            @Override
            public void onVideoFinish() {
                callback.onVideoFinish();
            }

            @Override
            public void onSkip() {
                callback.onSkip();
            }

            @Override
            public void onClose() {
                callback.onClose();
            }
        }));
    }

    public AdInitApi.AdPosition findPosition(QqjAdConf conf, QqjBaseAdCallback callback) {
        // Looks up conf's position name in the map filled by init. Before init, or for an unknown
        // name, it reports CODE_AD_NOT_FOUND and returns null, and the show methods stop there.
        AdInitApi.AdPosition position = positions.get(conf.getPosition());
        if (position == null) {
            callback.onError(QqjError.CODE_AD_NOT_FOUND, QqjError.MSG_AD_NOT_FOUND);
        }
        return position;
    }

    public AdProvider findProvider(AdInitApi.AdPosition position, boolean backup, QqjBaseAdCallback callback) {
        // Takes pl2 for a backup load and pl otherwise. A null or unregistered platform reports
        // CODE_AD_CLASS_NOT_FOUND and returns null.
        AdProvider provider = providers.get(backup ? position.pl2 : position.pl);
        if (provider == null) {
            callback.onError(QqjError.CODE_AD_CLASS_NOT_FOUND, QqjError.MSG_AD_CLASS_NOT_FOUND);
        }
        return provider;
    }

    /**
     * 广告位的主平台（val）或备用平台（val2）
     */
    public QqjAdItem createItem(AdInitApi.AdPosition position, boolean backup) {
        // Example: for a position with pl my, val my_banner_1 and pl2 tt, backup false gives
        // platform my with codeId my_banner_1, and backup true gives platform tt with val2.
        // adIndex is copied either way.
        QqjAdItem item = new QqjAdItem();
        item.platform = backup ? position.pl2 : position.pl;
        item.codeId = backup ? position.val2 : position.val;
        item.adIndex = position.adIndex;
        item.backup = backup;
        return item;
    }

    public void keepLoader(AdLoader loader) {
        if (loader != null) {
            loaders.add(loader);
        }
    }

    /**
     * 上报加载失败；主平台失败且广告位有备用平台时改用备用平台，否则把错误交给调用方
     */
    public void onLoadError(AdInitApi.AdPosition position, QqjAdItem item, int code, String msg, QqjAdConf conf,
                            QqjBaseAdCallback callback, Runnable loadBackup) {
        // Runs for every failure, primary or backup, before deciding what happens next.
        refreshCodeId(position, item, code, conf);
        // Example: primary my fails, it is reported and backup tt is loaded; if tt fails too,
        // item.backup is true, so the caller gets tt's code and message. An empty or null pl2
        // sends the first failure straight to the caller.
        if (!item.backup && !TextUtils.isEmpty(position.pl2)) {
            // The backup load is handed to MainThreadExecutor rather than run inside the
            // provider's error callback.
            MainThreadExecutor.getInstance().execute(loadBackup);
        } else {
            callback.onError(code, msg);
        }
    }

    /**
     * 上报失败的广告 id；应答带回新的广告 id 与平台时，替换该位置的主平台
     */
    public void refreshCodeId(final AdInitApi.AdPosition position, QqjAdItem item, int status, QqjAdConf conf) {
        RefreshCodeIdApi.Params params = new RefreshCodeIdApi.Params();
        // Reports which id failed, on which platform, at which index and with which code, and
        // whether it was the backup load, as 1 or 0.
        params.adId = item.codeId;
        params.adPlatform = item.platform;
        params.adIndex = String.valueOf(item.adIndex);
        params.status = status;
        params.isBackup = item.backup ? 1 : 0;
        // The URL is built from the app key read through AppConfig plus the media data carried by
        // conf.
        params.fullParams = DeviceInfo.getInstance().buildUrl(AppConfig.getAppKey(context), null, conf.getAppDataMap(), context);
        new RefreshCodeIdApi().request(params, new Callback<RefreshCodeIdApi.Results>() {
            @Override
            public void onResult(int code, String msg, RefreshCodeIdApi.Results response) {
                // Only a reply carrying both a new id and a platform changes anything. The
                // position object is the one in the positions map, so the next show of that name
                // starts on the new primary pair, even when the failure reported was the backup's;
                // errors are only logged and leave the position as it was.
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
