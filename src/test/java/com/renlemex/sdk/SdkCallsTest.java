/*
 * Checks SDK behaviour that needs no screen of its own. It covers the debug switch that routes
 * Logger output to logcat and to a file, what init stores per app key and how release drops it,
 * and how device values are encoded into the query string. logcat returns the messages recorded
 * under the tag these assertions read, oldest first.
 */
package com.renlemex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import app.ads.DeviceInfo;
import app.ads.Logger;
import app.file.FileLogger;

import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdManager;
import com.renlemex.ad.QqjAdSdk;
import com.renlemex.ad.callback.QqjBannerCallback;

import java.io.File;
import java.net.URLDecoder;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import testing.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {

    @Before
    public void setUp() {
        TestEnv.setUp();
        // Both fields are static, so a test that turned debugging on would otherwise leave logging
        // and the file path set for the next test.
        FileLogger.logFile = null;
        Logger.enabled = false;
    }

    static List<String> logcat() {
        return ShadowLog.getLogsForTag("ACME_AD_LOG").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void enableDebugSwitchesLoggingToLogcatAndFile() throws Exception {
        // QqjSdk.enableDebug and QqjAdSdk.enableDebug act on the same switch, and whichever ran
        // last decides. So only first and third reach logcat, and only they reach the file.
        QqjSdk.enableDebug(true);
        Logger.log("first");
        QqjAdSdk.enableDebug(false);
        Logger.log("second");
        QqjAdSdk.enableDebug(true);
        Logger.log("third");
        QqjSdk.enableDebug(false);
        Logger.log("fourth");
        assertEquals(List.of("first", "third"), logcat());
        // The log file sits in the app's external files dir. Each line has some prefix, then a
        // space, then the message, which is why only the endings are compared.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "qqj_sdk_log.txt");
        List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).endsWith(" first"));
        assertTrue(lines.get(1).endsWith(" third"));
    }

    @Test
    public void initDataIsKeptAndReleaseForgetsIt() throws Exception {
        // Init with a known key stores app data under that key: the r entry echoes the key, and a
        // uid has been assigned.
        assertEquals("ok", TestEnv.initSdk("YOUR_QQJ_KEY"));
        HashMap<String, String> appData = QqjAdSdk.getAppData("YOUR_QQJ_KEY");
        assertEquals("YOUR_QQJ_KEY", appData.get("r"));
        assertFalse(appData.get("uid").isEmpty());
        // getTheData returns the stored init response as JSON text, and it must hold at least one
        // ad id.
        JSONObject data = new JSONObject(QqjAdSdk.getTheData("YOUR_QQJ_KEY", RuntimeEnvironment.getApplication()));
        assertTrue(data.getJSONArray("ad_ids").length() > 0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QqjAdConf conf = new QqjAdConf.Builder().setPosition("banner").setAppDataMap(appData).build();
        // A proxy whose every method returns null acts as a callback that ignores banner events,
        // since only the loader count matters here.
        QqjBannerCallback callback = (QqjBannerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{QqjBannerCallback.class}, (p, m, a) -> null);
        QqjAdSdk.showBannerAd(conf, activity, callback);
        // Showing one banner registers exactly one loader with the QqjAdManager singleton.
        assertEquals(1, QqjAdManager.getInstance().loaders.size());

        // Release for the key must drop the loaders and the stored app data, so getAppData then
        // returns null.
        QqjAdSdk.release("YOUR_QQJ_KEY");
        assertTrue(QqjAdManager.getInstance().loaders.isEmpty());
        assertNull(QqjAdSdk.getAppData("YOUR_QQJ_KEY"));
    }

    @Test
    public void deviceQueryValuesArriveAsGiven() throws Exception {
        // The model holds a space and a plus, and the channel holds an ampersand, a space and
        // non-ASCII text. If left unencoded, a raw plus would decode as a space and a raw
        // ampersand would split the pair, so both values would come back wrong.
        ShadowBuild.setModel("Mi 10 Pro+");
        HashMap<String, String> appData = new HashMap<>();
        appData.put("channel", "华为&荣耀 市场");
        // buildUrl returns a query string that begins with one separator character, which
        // substring(1) drops. Pairs without an equals sign map to an empty value.
        String query = DeviceInfo.getInstance().buildUrl("K", null, appData, RuntimeEnvironment.getApplication());
        Map<String, String> values = new HashMap<>();
        for (String pair : query.substring(1).split("&")) { // as the server reads it
            int eq = pair.indexOf('=');
            values.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        assertEquals("Mi 10 Pro+", values.get("dev_type"));
        assertEquals("华为&荣耀 市场", values.get("channel"));
    }
}
