/*
 * Stores downloaded APKs as "<name>.apk" in an "apk" folder under the app cache, downloads them
 * through ApkDownloader, and checks them afterwards. downloadApk and isApkValid build the same
 * path, so the name given to the first must equal the package name given to the second for the
 * check to find the file.
 */
package app.ads;

import android.content.Context;
import android.content.pm.PackageManager;

import app.download.ApkDownloader;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

public class ApkHelper {

    /**
     * 下载安装包
     */
    public static void downloadApk(String name, String url, Context context, final ApkDownloader.DownloadListener listener) {
        final String absolutePath = getApkDir(context);
        final String fileName = name + ".apk";

        ApkDownloader apkDownloader = new ApkDownloader(context, listener);
        apkDownloader.download(url, absolutePath, fileName);
    }

    /**
     * 检查应用是否安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        // A package that is installed but has no launcher activity also gives null here, so it
        // counts as not installed.
        return pm.getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * 获取安装包目录
     */
    public static String getApkDir(Context context) {
        File cacheDir = context.getCacheDir();
        File dir = new File(cacheDir, "apk");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 检查安装包是否损坏
     */
    public static boolean isApkValid(Context context, String packageName){
        final String absolutePath = ApkHelper.getApkDir(context);
        final String fileName = packageName + ".apk";
        File file = new File(absolutePath, fileName);

        try {
            // Opening succeeds only if the file exists and its zip directory can be read. A
            // missing or truncated file throws an IOException and gives false. Entry contents are
            // not checked.
            new ZipFile(file).close();
            return true;
        }catch (IOException e){
            e.printStackTrace();
            return false;
        }
    }

}
