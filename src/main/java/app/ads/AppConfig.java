/*
 * Reads and writes three string settings through PrefsHelper, under the keys "uid", "appKey" and
 * "dev". Each getter returns null when the value was never set or the context is null.
 */
package app.ads;

import android.content.Context;

import app.prefs.PrefsHelper;

/**
 * 存储key值信息
 */
public class AppConfig {
    public static String getUid(Context context) {
        return PrefsHelper.getString(context, "uid", null);
    }

    public static void setUid(Context context, String uid) {
        PrefsHelper.putString(context, "uid", uid);
    }


    public static String getAppKey(Context context) {
        return PrefsHelper.getString(context, "appKey", null);
    }

    public static void setAppKey(Context context, String appKey) {
        PrefsHelper.putString(context, "appKey", appKey);
    }

    public static String getDev(Context context) {
        return PrefsHelper.getString(context, "dev", null);
    }

    public static void setDev(Context context, String dev) {
        PrefsHelper.putString(context, "dev", dev);
    }

}
