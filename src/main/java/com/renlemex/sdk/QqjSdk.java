/*
 * Static entry point of the SDK that keeps no state of its own: every call is passed straight to
 * the shared SdkInitializer singleton.
 */
package com.renlemex.sdk;

import android.content.Context;

import app.sdk.init.SdkInitializer;

import com.renlemex.sdk.callback.QqjSdkInitCallback;
import com.renlemex.sdk.callback.QqjSdkTaskCallback;

import java.util.HashMap;

public class QqjSdk {

    /**
     * SDK 版本
     */
    public static String getSdkVersion() {
        // Returns a fixed literal rather than a value read from the build configuration.
        return "0.5.0";
    }

    /**
     * 开启调试日志
     */
    public static void enableDebug(boolean enabled) {
        SdkInitializer.getInstance().setDebugEnabled(enabled);
    }

    /**
     * SDK 初始化
     *
     * @param appKey 应用程序 Key
     * @param params 自定义参数
     */
    public static void init(String appKey, HashMap<String, String> params, Context context, QqjSdkInitCallback callback) {
        // All four arguments are passed on unchanged, and nothing here checks them for null or
        // empty values.
        SdkInitializer.getInstance().loadApp(appKey, params, context, callback);
    }

    /**
     * 打开任务列表
     */
    public static void openTaskList(Context context, QqjSdkTaskCallback taskCallback) {
        SdkInitializer.getInstance().openIssuePage(context, taskCallback);
    }


}
