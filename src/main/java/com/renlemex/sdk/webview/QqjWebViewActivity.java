/*
 * Hosts a web task page in a WebView inside a pull-to-refresh layout. The page talks to native
 * code through a JavaScript bridge named "android", which it uses to go back, download, install or
 * open APKs, check which apps are installed, and play a reward video. Native results go back to
 * the page as WebEvent objects posted on the default EventBus, and mainEvent turns each one into a
 * javascript: call run in the page. The reward flow is a chain: a start request that stores a
 * token, then the video ad, then an end request that sends the token back and passes the coins to
 * the static task callback set by start.
 */
package com.renlemex.sdk.webview;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.download.ApkDownloader;
import app.net.http.Callback;
import app.thread.TaskExecutor;
import app.util.ToastUtil;
import app.file.FileDigest;
import app.ads.Logger;
import app.ads.ApkHelper;
import app.ads.AppConfig;
import app.ads.DeviceInfo;
import app.sdk.init.web.AppWebView;

import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdSdk;
import com.renlemex.ad.callback.QqjVideoCallback;
import com.renlemex.api.EndIncentiveVideoApi;
import com.renlemex.api.StartIncentiveVideoApi;
import com.renlemex.sdk.callback.QqjSdkTaskCallback;
import com.sm.lib.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import ui.statusbar.StatusBarHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipFile;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QqjWebViewActivity extends BaseActivity {

    /**
     * The callback is static so that start can hand it to the instance the Intent creates later.
     * It outlives any one activity and is cleared in onDestroy only when the activity is
     * finishing.
     */
    public static QqjSdkTaskCallback taskCallback;

    public AppWebView webView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Session token from the start request, read later by endIncentiveVideo. It stays null until a
     * start request returns code 0 with data.
     */
    public String token;
    /**
     * Holds the last javascript: snippet built by mainEvent and is shared across all events.
     */
    public String jsCode;

    @Override
    public int getLayoutId() {
        return com.renlemex.ad.R.layout.qqj_sdk_activity_webview;
    }

    public static QqjSdkTaskCallback getTaskCallback() {
        return taskCallback;
    }

    @Override
    public void initBeforeLayout() {
        // Window features must be requested before the content view is set, which is why this runs
        // in the before-layout hook.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarHelper.translucent(this);
    }

    @Override
    public void initViews() {
        refreshLayout = findViewById(com.renlemex.ad.R.id.refresh_layout);
        // The WebView is built in code and added as the refresh layout's child, so the
        // pull-to-refresh gesture works on it.
        webView = new AppWebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.addView(webView);
        refreshLayout.setColorSchemeResources(com.renlemex.ad.R.color.blue);
        refreshLayout.setProgressViewOffset(false, getResources().getDimensionPixelSize(com.renlemex.ad.R.dimen.swipe_offset_start),
                getResources().getDimensionPixelSize(com.renlemex.ad.R.dimen.swipe_offset_end));
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh goes through EventBus to mainEvent, which calls the page's refresh().
                // The spinner stops only when that JS returns the string refresh.
                EventBus.getDefault().post(new WebEvent(WebEvent.EVENT_TYPE_RELOAD, null));
            }
        });
        // The bridge is added before loadUrl so the page can see window.android on its first load.
        webView.addJavascriptInterface(new JsBridge(), "android");
        // This registration pairs with the unregister in onDestroy. Download progress and reload
        // events reach this activity through it.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("url");
            // Parameters are appended only when the URL has no "&r=" marker, so a URL that already
            // carries them is not extended a second time.
            if (url != null && !url.contains("&r=")) {
                HashMap<String, String> extraParams = new HashMap<>();
                String appKey = AppConfig.getAppKey(getApplicationContext());
                extraParams.put("r", appKey);
                extraParams.put("dev", AppConfig.getDev(getApplicationContext()));
                extraParams.put("uid", AppConfig.getUid(getApplicationContext()));
                // The string from buildUrl is appended to the URL directly, and no separator is
                // added here.
                url += DeviceInfo.getInstance().buildUrl(appKey, null, extraParams, getApplicationContext());
            }
            Logger.debug("load url: " + url);
            webView.loadUrl(url);
        }
    }

    /**
     * The callback is stored statically before the launch because an Intent cannot carry it.
     * Calling start again replaces the callback of any page that is already open.
     */
    public static void start(Context context, String url, QqjSdkTaskCallback cb) {
        taskCallback = cb;
        Intent intent = new Intent(context, QqjWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * 启动包名为 packageName 的 App，
     * 成功返回 true
     */
    public final boolean launchApp(String packageName) {
        try {
            Intent intent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent != null) {
                startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检测 App 的状态
     * 格式 [{"package_name":"com.apk1"}, {"package_name":"com.apk2"}]
     */
    public final void reportAppsStatus(String appsListJson) {
        // A null list is ignored and nothing is posted, so the page receives no appCheckResult
        // call.
        if (appsListJson == null) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(appsListJson);
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                // Entries that are not objects are skipped but stay in the array, so the reply
                // keeps the input's length and order. For example, [{"package_name":"com.apk1"}]
                // becomes [{"package_name":"com.apk1","status":2}] when that app is installed.
                JSONObject apk = jsonArray.optJSONObject(i);
                if (apk != null) {
                    apk.put("status", getAppStatus(apk.optString("package_name")));
                }
            }
            // Posting an event lets mainEvent deliver the result on the main thread. Malformed
            // JSON ends in the catch block, and nothing is posted.
            EventBus.getDefault().post(new WebEvent(WebEvent.EVENT_TYPE_APPS_STATUS, jsonArray.toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 2 已安装，1 安装包可用，0 其他
     */
    public final int getAppStatus(String packageName) {
        // "Installed" is checked first, so an app that is both installed and present as a
        // downloaded APK reports 2.
        if (ApkHelper.isAppInstalled(getApplicationContext(), packageName)) {
            return 2;
        }
        if (ApkHelper.isApkValid(getApplicationContext(), packageName)) {
            return 1;
        }
        return 0;
    }

    public final void installApk(String packageName) {
        // An installed app is opened rather than reinstalled. The downloaded APK is looked up only
        // when the launch fails.
        boolean launched = launchApp(packageName);
        if (!launched) {
            String apkPath = ApkHelper.getApkDir(getApplicationContext());
            String fileName = packageName + ".apk";
            // Names that contain a path separator are logged and dropped before any file is
            // touched.
            if (!isPlainFileName(fileName)) {
                Logger.debug("invalid package name: " + packageName);
                return;
            }
            File file = new File(apkPath, fileName);
            try {
                // Opening and closing the file as a ZIP confirms it exists and reads as an archive
                // before the installer starts. A missing or truncated file throws IOException,
                // which shows the damaged-APK toast.
                new ZipFile(file).close();
                Intent intent = FileDigest.getInstallIntent(getApplicationContext(), file, "application/vnd.android.package-archive");
                startActivity(intent);
            } catch (IOException e) {
                e.printStackTrace();
                ToastUtil.show(getApplicationContext(), "Apk 已损坏，请重新下载~");
            }
        }
    }

    private static boolean isPlainFileName(String name) {
        // Rejects null and any name that contains '/' or the platform separator, so the file
        // resolves directly inside the given directory.
        return name != null && name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    /**
     * MAIN thread mode makes EventBus call this on the UI thread, even when the event was posted
     * from the download worker.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainEvent(WebEvent e) {
        if (e != null) {
            Logger.debug("WebEvent: " + e.type + " data: " + e.data);
            if (e.type == WebEvent.EVENT_TYPE_APPS_STATUS) {
                // The data is a JSON array string, and it is placed between single quotes as the
                // JS argument.
                jsCode = "javascript:appCheckResult('" + e.data + "')";
            } else if (e.type == WebEvent.EVENT_TYPE_APP_DOWNLOAD_PROGRESS) {
                try {
                    JSONObject jsonObject = new JSONObject(e.data);
                    // For example, data {"package_name":"com.apk1","progress":"45"} becomes
                    // javascript:appDownloadProgress('com.apk1',45). optInt converts a numeric
                    // string and gives 0 when the value is missing or not a number.
                    jsCode = "javascript:appDownloadProgress('" + jsonObject.optString("package_name") + "'," + jsonObject.optInt("progress") + ")";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            } else if (e.type == WebEvent.EVENT_TYPE_RELOAD) {
                jsCode = "javascript:refresh()";
            }
            Logger.debug("execute js code: " + jsCode);
            // The snippet is copied into a final local so the posted Runnable runs this event's
            // code, even if jsCode changes before it runs.
            final String code = jsCode;
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(code, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Logger.debug("result from js: " + value);
                            // The JS result arrives JSON-encoded, so a returned string refresh is
                            // compared together with its quotes.
                            if ("\"refresh\"".equals(value)) {
                                if (refreshLayout != null) {
                                    refreshLayout.setRefreshing(false);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        // Clearing the callback only on finish keeps it across a recreation in which the activity
        // is destroyed but not finishing.
        if (isFinishing()) {
            taskCallback = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and leaves the activity only when there is no
        // history left.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Methods marked JavascriptInterface are called on a WebView background thread. Each one that
     * touches views or starts activities therefore moves to the UI thread first.
     */
    public class JsBridge {

        @JavascriptInterface
        public void back() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (webView != null && webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            // With no history left, the page's back call closes the activity.
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void installApp(final String packageName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("installApp: " + packageName);
                    installApk(packageName);
                }
            });
        }

        @JavascriptInterface
        public void openApp(final String packageName) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("openApp: " + packageName);
                    launchApp(packageName);
                }
            });
        }

        @JavascriptInterface
        public void checkAppsStatus(final String appListJson) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("appListJson = " + appListJson);
                    reportAppsStatus(appListJson);
                }
            });
        }

        @JavascriptInterface
        public void showVideoAd(final int type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("showVideoAd");
                    startIncentiveVideo(type);
                }
            });
        }

        @JavascriptInterface
        public void downloadApp(final String packageName, final String downloadUrl) {
            // The name is checked on the bridge thread before any work is queued, using the same
            // check installApk applies later.
            if (!isPlainFileName(packageName + ".apk")) {
                Logger.debug("invalid package name: " + packageName);
                return;
            }
            // The download runs on TaskExecutor so it does not block the bridge thread.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    Logger.debug("downloadApp: " + packageName + " at " + downloadUrl);
                    ApkHelper.downloadApk(packageName, downloadUrl, getApplicationContext(), new ApkDownloader.DownloadListener() {
                        @Override
                        public void onProgress(String url, String percent) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("package_name", packageName);
                                jsonObject.put("progress", percent);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            // Progress is posted as an event rather than pushed into the WebView
                            // directly, and mainEvent delivers it on the UI thread.
                            EventBus.getDefault().post(new WebEvent(WebEvent.EVENT_TYPE_APP_DOWNLOAD_PROGRESS, jsonObject.toString()));
                        }

                        @Override
                        public void onComplete(String url, String filePath, String mimeType) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("package_name", packageName);
                                // Completion always reports 100, and installApk then either opens
                                // the app or starts the installer for the downloaded file.
                                // onFailed only logs, so the page keeps the last progress value it
                                // received.
                                jsonObject.put("progress", 100);
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            EventBus.getDefault().post(new WebEvent(WebEvent.EVENT_TYPE_APP_DOWNLOAD_PROGRESS, jsonObject.toString()));
                            installApk(packageName);
                        }

                        @Override
                        public void onFailed(String url) {
                            Logger.debug("fail to download: " + url);
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void receiveAward(int coins) {
            Logger.debug("receiveAward: " + coins);
            notifyFinish(coins);
        }
    }

    /**
     * First step of the reward flow: asks the server to start a video session for the given type.
     * On code 0 with data, it stores the returned token and shows the ad.
     */
    public final void startIncentiveVideo(final int type) {
        StartIncentiveVideoApi.Params params = new StartIncentiveVideoApi.Params();
        params.type = type;
        HashMap<String, String> extraParams = new HashMap<>();
        String appKey = AppConfig.getAppKey(getApplicationContext());
        extraParams.put("r", appKey);
        extraParams.put("dev", AppConfig.getDev(getApplicationContext()));
        extraParams.put("uid", AppConfig.getUid(getApplicationContext()));
        // Sends the same r, dev and uid values used for the page URL, built into one full
        // parameter string.
        params.fullParams = DeviceInfo.getInstance().buildUrl(appKey, null, extraParams, getApplicationContext());
        new StartIncentiveVideoApi().request(params, new Callback<StartIncentiveVideoApi.Results>() {
            @Override
            public void onFailure(Exception ex) {
                Logger.error("beforeWatchAd", ex);
            }

            @Override
            public void onResult(int code, String msg, StartIncentiveVideoApi.Results results) {
                // A null body or a nonzero result code shows the server message as a toast and
                // stops. Network failures and errors are only logged.
                if (results == null || results.code != 0) {
                    ToastUtil.show(getApplicationContext(), msg);
                    return;
                }
                StartIncentiveVideoApi.Data data = results.data;
                if (data == null) {
                    return;
                }
                // The token must be stored before the video is shown, because endIncentiveVideo
                // reads it after settlement.
                token = data.st;
                showRewardVideo(type);
            }

            @Override
            public void onError(Exception ex) {
                Logger.error("beforeWatchAd", ex);
            }
        });
    }

    /**
     * Last step of the reward flow: sends the stored token back with the same type. On success,
     * the coin amount from the server, not the ad's reward value, goes to notifyFinish.
     */
    public final void endIncentiveVideo(final int type) {
        EndIncentiveVideoApi.Params params = new EndIncentiveVideoApi.Params();
        params.type = type;
        params.st = token;
        HashMap<String, String> extraParams = new HashMap<>();
        String appKey = AppConfig.getAppKey(getApplicationContext());
        extraParams.put("r", appKey);
        extraParams.put("dev", AppConfig.getDev(getApplicationContext()));
        extraParams.put("uid", AppConfig.getUid(getApplicationContext()));
        params.fullParams = DeviceInfo.getInstance().buildUrl(appKey, null, extraParams, getApplicationContext());
        new EndIncentiveVideoApi().request(params, new Callback<EndIncentiveVideoApi.Results>() {
            @Override
            public void onFailure(Exception ex) {
                Logger.error("afterWatchAd", ex);
            }

            @Override
            public void onResult(int code, String msg, EndIncentiveVideoApi.Results results) {
                if (results == null || results.code != 0) {
                    ToastUtil.show(getApplicationContext(), msg);
                    return;
                }
                EndIncentiveVideoApi.Data data = results.data;
                if (data == null) {
                    return;
                }
                notifyFinish(data.coin);
            }

            @Override
            public void onError(Exception ex) {
                Logger.error("afterWatchAd", ex);
            }
        });
    }

    public final void showRewardVideo(final int type) {
        HashMap<String, String> extraParams = new HashMap<>();
        final String appKey = AppConfig.getAppKey(getApplicationContext());
        extraParams.put("r", appKey);
        extraParams.put("dev", AppConfig.getDev(getApplicationContext()));
        extraParams.put("uid", AppConfig.getUid(getApplicationContext()));
        // The position is the string "1", built from the int by concatenation, and the r, dev and
        // uid map is passed along as app data.
        QqjAdConf conf = new QqjAdConf.Builder()
                .setPosition(1 + "")
                .setAppDataMap(extraParams)
                .build();
        QqjAdSdk.showVideoAd(conf, this, new QqjVideoCallback() {
            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onSettle(int reward) {
                // Only onSettle moves the flow forward; errors and the other callbacks do nothing
                // here, so the end request is sent only from this method.
                endIncentiveVideo(type);
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onVideoFinish() {

            }

            @Override
            public void onClick() {

            }

            @Override
            public void onSkip() {

            }

            @Override
            public void onClose() {

            }

            @Override
            public void onRequest() {

            }
        });
    }

    public final void notifyFinish(final int coins) {
        // Does nothing when no callback is set. Otherwise, on the UI thread, it reports the coins
        // and posts a reload so the page refreshes its task state.
        if (getTaskCallback() != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getTaskCallback().onFinish(coins);
                    EventBus.getDefault().post(new WebEvent(WebEvent.EVENT_TYPE_RELOAD, null));
                }
            });
        }
    }

    /**
     * Carries a type constant and an optional string payload between the bridge, the download
     * callbacks and mainEvent. RELOAD carries null data, and the other types carry JSON text.
     */
    public static class WebEvent {

        /**
         * These values only need to differ from one another, since mainEvent compares them with
         * ==.
         */
        public static final int EVENT_TYPE_RELOAD = 900000;
        public static final int EVENT_TYPE_APPS_STATUS = 900001;
        public static final int EVENT_TYPE_APP_DOWNLOAD_PROGRESS = 900002;

        public int type;
        public String data;

        public WebEvent(int type, String data) {
            this.type = type;
            this.data = data;
        }
    }
}
