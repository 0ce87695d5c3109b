/*
 * Carries out an ad click according to the ad's jump_type. Types "1" and "3" only send a click
 * event through QqjAdManager. Type "2" opens jump_url in a viewer. Type "5" launches a WeChat
 * mini-program. Type "4" launches an installed app, or downloads its APK in the background and
 * opens the system installer. Downloads run on TaskExecutor, post installer launches back to the
 * main thread, and record their target path in DownloadRegistry so the same file is not fetched
 * twice at once.
 */
package app.ad.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.ads.DownloadNotifier;
import app.download.ApkDownloader;
import app.ads.Logger;
import app.network.NetworkMonitor;
import app.thread.MainThreadExecutor;
import app.thread.TaskExecutor;
import app.common.core.widget.DialogManager;
import app.util.ToastUtil;

import com.renlemex.ad.QqjAdManager;
import com.renlemex.api.InnerAdContentApi;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告点击
 */

public class AdClickHandler {

    public InnerAdContentApi.SmAdInfoBean adInfo;
    public Context context;


    public AdClickHandler(Context hostContext, InnerAdContentApi.SmAdInfoBean adInfo) {
        this.adInfo = adInfo;
        this.context = hostContext;
    }

    /**
     * The event payload is a JSON string holding jump_type and jump_url; a JSONException is only
     * printed, so the event is still dispatched with whatever fields were added.
     */
    public final void reportClick(InnerAdContentApi.SmAdInfoBean adInfo) {
        JSONObject params = new JSONObject();
        try {
            params.put("jump_type", adInfo.jump_type);
            params.put("jump_url", adInfo.jump_url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QqjAdManager.getInstance().dispatchEvent("novel_callback_ad_click", params.toString());
    }

    /**
     * A null adInfo or an unrecognised jump_type does nothing.
     */
    public void handleClick() {
        if (adInfo != null) {
            if ("1".equals(adInfo.jump_type)) {
                reportClick(adInfo);
            } else if ("2".equals(adInfo.jump_type)) {
                openUrl(adInfo.jump_url);
            } else if ("3".equals(adInfo.jump_type)) {
                reportClick(adInfo);
            } else if ("4".equals(adInfo.jump_type)) {
                // An installed package is launched. If it is missing, it downloads at once on
                // WiFi; on other networks it first asks for confirmation, and only when the
                // context is an Activity. With any other context on mobile data, nothing happens.
                if (isPackageInstalled(context, adInfo.packageName)) {
                    launchApp(context, adInfo.packageName);
                } else {
                    String netType = NetworkMonitor.getInstance().detectNetworkType(context);
                    // Only the exact string WiFi from detectNetworkType skips the confirmation
                    // dialog.
                    if ("WiFi".equals(netType)) {
                        downloadApk(adInfo);
                    } else {
                        if (context instanceof Activity) {
                            DialogManager.getInstance().show(((Activity) context), "温馨提示", "当前为数据网络，开始下载应用？", "确定", "取消", new DialogManager.DialogCallback() {
                                @Override
                                public void onConfirm() {
                                    downloadApk(adInfo);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        }
                    }
                }
            } else if ("5".equals(adInfo.jump_type)) {
                openMiniProgram(context, adInfo.jump_url);
            }
        }

    }

    /**
     * Any exception while resolving or starting the launch intent is caught and turned into a
     * short toast.
     */
    public final void launchApp(Context context, String packageName) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(launchIntent);
        } catch (Exception e) {
            Toast.makeText(context, "启动异常", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * jump_url is used as the mini-program's user name, not as a web address. If WeChat is not
     * detected, a toast is shown and no request is sent.
     */
    public final void openMiniProgram(Context context, String jumpUrl) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        if (!isWeChatAvailable(context, api)) {
            ToastUtil.show(context, "请检查是否安装微信客户端");
            return;
        }
        // 拉起小程序请求对象
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        // 填小程序原始id
        req.userName = jumpUrl;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        api.sendReq(req);
    }

    /**
     * First trusts the WeChat SDK's installed check, then falls back to scanning installed
     * packages for the WeChat package name.
     */
    public final boolean isWeChatAvailable(Context context, IWXAPI api) {
        boolean isAvailable = api.isWXAppInstalled() && api.isWXAppInstalled();
        if (!isAvailable) {
            List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
            isAvailable = false;
            if (packageInfos != null) {
                for (int i = 0; i < packageInfos.size(); i++) {
                    if (packageInfos.get(i).packageName.equals("com.tencent.mm")) {
                        isAvailable = true;
                        break;
                    }
                }
            }
        }
        return isAvailable;
    }

    /**
     * Returns early when there is no jump_url. The work runs on a background task. An already
     * complete APK skips the download and goes straight to the installer.
     */
    public final void downloadApk(InnerAdContentApi.SmAdInfoBean adInfo) {
        if (TextUtils.isEmpty(adInfo.jump_url)) {
            return;
        }
        final String downloadDir = context.getCacheDir().getAbsolutePath() + "/qqjdown/";
        ToastUtil.show(context, "开始下载");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // File.getName keeps only the last path segment, so an app_name of a/b gives b.apk
                // inside the download directory.
                String fileName = new File(adInfo.app_name + ".apk").getName();
                final File file = new File(downloadDir, fileName);
                if (checkApkFile(file)) {
                    MainThreadExecutor.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            openApk(context, file.getAbsolutePath());
                        }
                    });
                    return;
                }
                // If the same full path is already registered, another download of it is in
                // progress, so this request is dropped.
                if (DownloadRegistry.getInstance().getDownloadPaths().contains(downloadDir + fileName)) {
                    return;
                }
                try {
                    DownloadRegistry.getInstance().getDownloadPaths().add(downloadDir + fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                DownloadNotifier.getInstance().init(context, adInfo.adTitle);
                ApkDownloader apkDownloader = new ApkDownloader(context, new ApkDownloader.DownloadListener() {
                    @Override
                    public void onProgress(String url, String progress) {
                        try {
                            // Progress arrives as a string and is truncated to an int; for
                            // example, 42.7 becomes 42. Parse errors are only logged.
                            DownloadNotifier.getInstance().updateProgress((int) Float.parseFloat(progress));
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log(e.toString());
                        }
                    }

                    @Override
                    public void onComplete(String url, String path, String mimeType) {
                        DownloadNotifier.getInstance().cancel();
                        openApk(context, path);
                        try {
                            // Completion removes the path reported by the downloader, while
                            // failure removes the path built here, so after a failure the same APK
                            // can be requested again.
                            DownloadRegistry.getInstance().getDownloadPaths().remove(path);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(String url) {
                        try {
                            DownloadRegistry.getInstance().getDownloadPaths().remove(downloadDir + fileName);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                String downUrl = adInfo.jump_url;
                if (TextUtils.isEmpty(downUrl)) {
                    downUrl = "";
                }
                if (!downUrl.contains("http:") && !downUrl.contains("https:")) {
                    downUrl = "https:" + downUrl;
                }
                apkDownloader.download(downUrl, downloadDir, fileName);
            }
        });
    }

    /**
     * A file counts as usable only if it exists and opens as a ZIP archive, so a partial or
     * corrupt file returns false and is downloaded again.
     */
    public final boolean checkApkFile(File file) {
        try {
            if (file.exists()) {
                new ZipFile(file).close();
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void openApk(Context context, String filePath) {
        Intent installAppIntent = createInstallIntent(context, filePath);
        context.startActivity(installAppIntent);
    }

    /**
     * Both branches set FLAG_ACTIVITY_NEW_TASK, so the installer can start from a non-Activity
     * context.
     */
    public static Intent createInstallIntent(Context context, String filePath) {
        File apkFile = new File(filePath);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // From Android 7.0 the APK is shared through a FileProvider content URI with temporary
        // read access. getUriForFile throws unless a provider with authority <package>.provider
        // covers the file's directory. Older versions use a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //Granting Temporary Permissions to a URI
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apkFile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * check is package named packname installed
     *
     * @param context
     * @param packageName
     * @return true if installed
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // A null or empty name returns false. Names are compared ignoring case.
        boolean flag = false;
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(0);
        if (apps == null) {
            return false;
        }
        for (int i = 0; i < apps.size(); i++) {
            PackageInfo info = apps.get(i);
            if (info.packageName.equalsIgnoreCase(packageName)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Empty URLs are ignored; otherwise ACTION_VIEW starts with the parsed URI.
     */
    public final void openUrl(String jumpUrl) {
        if (TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(jumpUrl));
        context.startActivity(intent);
    }
}
