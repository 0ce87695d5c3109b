/*
 * Runs SDK start-up as a chain of asynchronous requests. An app load request comes first. If a uid
 * is stored, a guest login follows; if not, a guest registration follows. The chain ends with
 * QqjAdSdk.init. Each stage's failure is reported through QqjSdkInitCallback.onFail with its own
 * QqjError code, and onSuccess is reached only from the ad SDK init callback. State shared across
 * runs lives in AppConfig: the app key, dev and uid. The nested callback classes carry each
 * request's context, key, dev and caller callback to the next step.
 */
package app.sdk.init;

import android.content.Context;
import android.text.TextUtils;

import app.net.http.Callback;
import app.ads.Logger;
import app.ads.AppConfig;
import app.ads.DeviceInfo;

import com.renlemex.ad.QqjAdSdk;
import com.renlemex.ad.callback.QqjAdInitCallback;
import com.renlemex.api.AppLoadApi;
import com.renlemex.api.GuestLoginApi;
import com.renlemex.api.GuestRegApi;
import com.renlemex.sdk.callback.QqjSdkInitCallback;
import com.renlemex.sdk.callback.QqjSdkTaskCallback;
import com.renlemex.sdk.webview.QqjWebViewActivity;
import com.renlemex.conf.QqjError;

import java.util.HashMap;

public class SdkInitializer {

    /**
     * volatile makes the instance written inside the synchronized block visible to threads that
     * pass the unlocked first check.
     */
    public static volatile SdkInitializer instance;

    /**
     * The lock is taken only while instance is still null, and the second check keeps two racing
     * callers from each creating an instance.
     */
    public static SdkInitializer getInstance() {
        if (instance == null) {
            synchronized (SdkInitializer.class) {
                if (instance == null) {
                    instance = new SdkInitializer();
                }
            }
        }
        return instance;
    }

    /**
     * 是否开启 debug 模式
     * @param enable true 开启  false 关闭
     */
    public void setDebugEnabled(boolean enable) {
        QqjAdSdk.enableDebug(enable);
    }

    /**
     * 初始化 SDK
     */
    public void loadApp(final String appKey, final HashMap<String, String> params,
                        final Context context, final QqjSdkInitCallback callback) {
        // uid is read from stored AppConfig state before the request is sent, and it decides below
        // whether this run registers a new guest or logs an existing one in.
        AppLoadApi.Params loadParams = new AppLoadApi.Params();
        loadParams.r = appKey;
        loadParams.uid = AppConfig.getUid(context);
        loadParams.dev = AppConfig.getDev(context);
        loadParams.fullParams = DeviceInfo.getInstance().buildUrl(appKey, null, params, context);

        new AppLoadApi().request(loadParams, new Callback<AppLoadApi.Results>() {
            @Override
            public void onResult(int status, String msg, AppLoadApi.Results response) {
                // A missing response or any non-zero code is reported as CODE_INIT_FAIL, the same
                // code onFailure uses, while onError maps to CODE_NETWORK_ERROR.
                if(response == null || response.code != 0) {
                    if(callback != null) {
                        callback.onFail(QqjError.CODE_INIT_FAIL, "SDK 初始化失败~");
                    }
                    return;
                }
                AppLoadApi.Data data = response.data;
                // Without a dev value nothing is saved, so this appKey is never stored.
                if(data == null || TextUtils.isEmpty(data.dev)) {
                    if(callback != null) {
                        callback.onFail(QqjError.CODE_KEY_NOT_FOUND, "找不到对应的 Key ~");
                    }
                    return;
                }
                // appKey and dev are stored only after the response passes both checks; dev is
                // also passed directly to the next request rather than read back.
                AppConfig.setAppKey(context, appKey);
                AppConfig.setDev(context, data.dev);
                // On a first run no uid is stored, so the guest is registered. GuestRegCallback
                // then saves the new uid, and the next loadApp takes the login branch.
                if(TextUtils.isEmpty(loadParams.uid)) {
                    guestRegister(appKey, data.dev, params, context, callback);
                } else {
                    guestLogin(appKey, loadParams.uid, data.dev, params, context, callback);
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger.error("init", e);
                if(callback != null) {
                    callback.onFail(QqjError.CODE_INIT_FAIL, "SDK 初始化失败~");
                }
            }

            @Override
            public void onError(Exception e) {
                Logger.error("init", e);
                if(callback != null) {
                    callback.onFail(QqjError.CODE_NETWORK_ERROR, "网络异常~");
                }
            }
        });
    }

    // 游客注册
    public final void guestRegister(final String appKey, final String dev, final HashMap<String, String> params,
                               final Context context, final QqjSdkInitCallback callback) {
        // No uid is sent here; it comes back in the registration response and GuestRegCallback
        // saves it.
        GuestRegApi.Params regParams = new GuestRegApi.Params();
        regParams.r = appKey;
        regParams.dev = dev;
        regParams.fullParams = DeviceInfo.getInstance().buildUrl(appKey, null, params, context);
        new GuestRegApi().request(regParams, new GuestRegCallback(context, appKey, dev, callback));
    }

    /**
     * Holds context, appKey, dev and the caller's callback across the asynchronous registration so
     * the ad SDK can be started when the server answers.
     */
    public static class GuestRegCallback implements Callback<GuestRegApi.Results> {

        private final Context context;
        private final String appKey;
        private final String dev;
        private final QqjSdkInitCallback callback;

        public GuestRegCallback(Context context, String appKey, String dev, QqjSdkInitCallback callback) {
            this.context = context;
            this.appKey = appKey;
            this.dev = dev;
            this.callback = callback;
        }

        @Override
        public void onFailure(Exception e) {
            Logger.error("init", e);
            if(callback != null) {
                callback.onFail(QqjError.CODE_GUEST_REG_FAIL, "游客注册失败~");
            }
        }

        @Override
        public void onError(Exception e) {
            Logger.error("init", e);
            if(callback != null) {
                callback.onFail(QqjError.CODE_NETWORK_ERROR, "网络异常~");
            }
        }

        @Override
        public void onResult(int status, String msg, GuestRegApi.Results response) {
            if(response == null || response.code != 0 || response.data == null) {
                if(callback != null) {
                    callback.onFail(QqjError.CODE_GUEST_REG_FAIL, "游客注册失败~");
                }
                return;
            }

            GuestRegApi.Data data = response.data;
            // The uid is stored before ad SDK init starts, so it stays saved even if that init
            // then fails.
            AppConfig.setUid(context, data.uid);

            // The ad SDK gets the same three values the HTTP requests used, under the keys r, dev
            // and uid.
            HashMap<String, String> adParams = new HashMap<>();
            adParams.put("r", appKey);
            adParams.put("dev", dev);
            adParams.put("uid", data.uid);

            // The caller hears success only from RegAdInitCallback, so a guest who registers but
            // whose ad init fails still ends in onFail.
            QqjAdSdk.init(appKey, adParams, context, new RegAdInitCallback(this));
        }

        public static class RegAdInitCallback implements QqjAdInitCallback {

            private final GuestRegCallback owner;

            public RegAdInitCallback(GuestRegCallback owner) {
                this.owner = owner;
            }

            @Override
            public void onSuccess() {
                if(owner.callback != null) {
                    owner.callback.onSuccess();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if(owner.callback != null) {
                    // The ad SDK's own code and message are dropped; the caller always gets
                    // CODE_AD_SDK_INIT_FAIL with a fixed message.
                    owner.callback.onFail(QqjError.CODE_AD_SDK_INIT_FAIL, "广告 SDK 初始化失败~");
                }
            }
        }
    }

    // 游客登录
    public final void guestLogin(final String appKey, String uid, final String dev,
                            final HashMap<String, String> params, final Context context,
                            final QqjSdkInitCallback callback) {
        GuestLoginApi.Params loginParams = new GuestLoginApi.Params();
        loginParams.r = appKey;
        loginParams.uid = uid;
        loginParams.dev = dev;
        loginParams.fullParams = DeviceInfo.getInstance().buildUrl(appKey, null, params, context);

        // Unlike registration, login sends the stored uid, and its callback keeps that uid for the
        // ad SDK parameters.
        new GuestLoginApi().request(loginParams, new GuestLoginCallback(appKey, dev, uid, context, callback));
    }

    public static class GuestLoginCallback implements Callback<GuestLoginApi.Results> {

        private final String appKey;
        private final String dev;
        private final String uid;
        private final Context context;
        private final QqjSdkInitCallback callback;

        public GuestLoginCallback(String appKey, String dev, String uid, Context context, QqjSdkInitCallback callback) {
            this.appKey = appKey;
            this.dev = dev;
            this.uid = uid;
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onFailure(Exception e) {
            Logger.error("init", e);
            if(callback != null) {
                callback.onFail(QqjError.CODE_GUEST_LOGIN_FAIL, "游客登录失败~");
            }
        }

        @Override
        public void onError(Exception e) {
            Logger.error("init", e);
            if(callback != null) {
                callback.onFail(QqjError.CODE_NETWORK_ERROR, "网络异常~");
            }
        }

        @Override
        public void onResult(int status, String msg, GuestLoginApi.Results response) {
            // Login stores nothing in AppConfig. The response data is only checked for presence,
            // and the uid below is the one read in loadApp, not one from the response.
            if(response == null || response.code != 0 || response.data == null) {
                if(callback != null) {
                    callback.onFail(QqjError.CODE_GUEST_LOGIN_FAIL, "游客登录失败~");
                }
                return;
            }

            HashMap<String, String> adParams = new HashMap<>();
            adParams.put("r", appKey);
            adParams.put("dev", dev);
            adParams.put("uid", uid);
            // This is the same final step as registration: only LoginAdInitCallback can report
            // success, and an ad init failure again becomes CODE_AD_SDK_INIT_FAIL.
            QqjAdSdk.init(appKey, adParams, context, new LoginAdInitCallback(this));
        }

        public static class LoginAdInitCallback implements QqjAdInitCallback {

            private final GuestLoginCallback owner;

            public LoginAdInitCallback(GuestLoginCallback owner) {
                this.owner = owner;
            }

            @Override
            public void onSuccess() {
                if(owner.callback != null) {
                    owner.callback.onSuccess();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if(owner.callback != null) {
                    owner.callback.onFail(QqjError.CODE_AD_SDK_INIT_FAIL, "广告 SDK 初始化失败~");
                }
            }
        }
    }

    /**
     * 打开 H5 页面
     */
    public void openIssuePage(Context context, QqjSdkTaskCallback callback) {
        // Opens a fixed H5 page in QqjWebViewActivity and passes the task callback to it as given.
        QqjWebViewActivity.start(context, "https://m.sample-site.example/issueSdk/#/", callback);
    }
}
