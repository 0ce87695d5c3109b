/*
 * Sets up the analytics library once per process as the app starts, using the "generic" channel
 * and the phone device type, switches page tracking to manual mode and turns on process event
 * reporting.
 */
package com.rallelio.westplane;

import android.app.Application;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class WestplaneApplication extends Application {
    public final static String UMENG_KEY = "YOUR_UMENG_APPKEY";

    @Override
    public void onCreate() {
        super.onCreate();
        UMConfigure.init(getApplicationContext(), UMENG_KEY, "generic", UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);
        UMConfigure.setProcessEvent(true);
    }
}
