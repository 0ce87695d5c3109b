/*
 * Exercises QqjWebViewActivity by calling the bridge object registered under the name android,
 * then reading back the JavaScript the activity evaluates in reply. setUp initialises the SDK,
 * opens the task list from an AppActivity with a coins listener, and builds the page from the
 * intent the game started. tearDown destroys that page. install fakes an installed app through the
 * shadow package manager, and apks places files in ApkHelper's apk folder. js drains the main
 * looper before reading, because replies are posted to it.
 */
package com.renlemex.sdk.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ads.ApkHelper;
import app.ads.AppConfig;

import com.renlemex.sdk.QqjSdk;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import testing.TestEnv;

/**
 * The task page as the game opens it; the page's part is played by calling the "android" bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskPageTest {

    /**
     * Three package names: one registered as installed, one with a valid apk on disk, and one
     * whose apk is not a zip.
     */
    static final String INSTALLED = "com.game.installed";
    static final String VALID = "com.game.valid";
    static final String BROKEN = "com.game.broken";

    Activity game;
    ActivityController<QqjWebViewActivity> controller;
    QqjWebViewActivity page;
    QqjWebViewActivity.JsBridge bridge;
    ShadowWebView web;
    /**
     * Every coin amount passed to the listener given to openTaskList, in order.
     */
    final List<Integer> coins = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        assertEquals("ok", TestEnv.initSdk("YOUR_QQJ_KEY"));
        game = Robolectric.setupActivity(AppActivity.class);
        // openTaskList only starts the page's intent from the game. Robolectric does not launch
        // started activities, so open builds the page from that intent.
        QqjSdk.openTaskList(game, coins::add);
        open(shadowOf(game).getNextStartedActivity());
    }

    /**
     * Checks that the intent targets QqjWebViewActivity and builds the activity through setup. It
     * then takes the WebView's shadow and the bridge object. A test that starts a second page
     * calls this again, and tearDown then destroys the newer page.
     */
    void open(Intent intent) {
        assertEquals(QqjWebViewActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(QqjWebViewActivity.class, intent).setup();
        page = controller.get();
        web = shadowOf(page.webView);
        bridge = (QqjWebViewActivity.JsBridge) web.getJavascriptInterface("android");
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Idles the main looper, its clock running, until the condition holds. */
    static void idleUntil(BooleanSupplier condition) {
        // TestEnv.idleUntil runs only tasks that are already due. Advancing the clock 100 ms each
        // round also lets delayed tasks fire.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        TestEnv.idleUntil(() -> {
            looper.idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /**
     * Registers a launcher activity named pkg.Main, so the package counts as installed and
     * resolves to a launch intent.
     */
    void install(String pkg) {
        ShadowPackageManager pm = shadowOf(page.getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /**
     * VALID gets a copy of a real apk and BROKEN gets bytes that are not a zip, both under the
     * names the page looks up.
     */
    void apks() throws Exception {
        File dir = new File(ApkHelper.getApkDir(page));
        Files.copy(Paths.get("stubs/server/files/game1.apk"), new File(dir, VALID + ".apk").toPath());
        Files.write(new File(dir, BROKEN + ".apk").toPath(), "not a zip".getBytes());
    }

    String js() {
        // Bridge replies go through the main looper, so it is drained before the last evaluated
        // script is read.
        shadowOf(Looper.getMainLooper()).idle();
        return web.getLastEvaluatedJavascript();
    }

    @Test
    public void pageLoadsWithDeviceQueryInItsOwnWindow() {
        String url = web.getLastLoadedUrl();
        // The default URL is built from the app key and package name, followed by r, dev and uid
        // from AppConfig.
        assertTrue(url, url.startsWith("https://m.sample-site.example/issueSdk/#/?app_key=YOUR_QQJ_KEY&package_name="));
        assertTrue(url, url.contains("&r=YOUR_QQJ_KEY"));
        assertTrue(url, url.contains("&dev=" + AppConfig.getDev(page)));
        assertTrue(url, url.contains("&uid=" + AppConfig.getUid(page)));
        // The page has no action bar and a transparent status bar, and it lays out full screen
        // beneath that bar.
        assertNull(page.getSupportActionBar());
        assertEquals(Color.TRANSPARENT, page.getWindow().getStatusBarColor());
        assertTrue((page.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0);

        controller.destroy();
        String given = "http://m.sample-site.example/issueSdk/#/?x=1&r=K";
        // A URL passed to start is loaded exactly as given, with no device query added.
        QqjWebViewActivity.start(game, given, coins::add);
        open(shadowOf(game).getNextStartedActivity());
        assertEquals(given, web.getLastLoadedUrl());
    }

    @Test
    public void checkAppsStatusAnswersInstalledValidApkOrNothing() throws Exception {
        // Expected statuses are 2 for installed, 1 for a valid downloaded apk, and 0 for a broken
        // apk or no package at all. They come back in request order in one appCheckResult call.
        install(INSTALLED);
        apks();
        bridge.checkAppsStatus("[{\"package_name\":\"" + INSTALLED + "\"},{\"package_name\":\"" + VALID
                + "\"},{\"package_name\":\"" + BROKEN + "\"},{\"package_name\":\"com.game.none\"}]");
        assertEquals("javascript:appCheckResult('[{\"package_name\":\"" + INSTALLED + "\",\"status\":2},"
                + "{\"package_name\":\"" + VALID + "\",\"status\":1},{\"package_name\":\"" + BROKEN + "\",\"status\":0},"
                + "{\"package_name\":\"com.game.none\",\"status\":0}]')", js());
    }

    @Test
    public void openAndInstallLaunchOrOpenTheInstallScreenOrToast() throws Exception {
        install(INSTALLED);
        apks();
        // For an installed package, both openApp and installApp launch it rather than installing
        // it.
        bridge.openApp(INSTALLED);
        assertEquals(INSTALLED, shadowOf(page).getNextStartedActivity().getComponent().getPackageName());
        bridge.installApp(INSTALLED);
        assertEquals(INSTALLED, shadowOf(page).getNextStartedActivity().getComponent().getPackageName());

        // A valid apk opens the installer through a content URI under the app's provider
        // authority, with the apk type set.
        bridge.installApp(VALID);
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.rallelio.westplane.provider/apk/" + VALID + ".apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A broken apk starts nothing and only shows a toast.
        bridge.installApp(BROKEN);
        assertNull(shadowOf(page).getNextStartedActivity());
        assertEquals("Apk 已损坏，请重新下载~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAppReportsProgressThenInstalls() {
        String url = TestEnv.server.url() + "/files/game1.apk";
        // The first call's name climbs out of the apk folder. Only the plain name is expected to
        // end in an install screen.
        bridge.downloadApp("../../" + VALID, url);
        bridge.downloadApp(VALID, url);
        // The install screen is the last step of a download, so waiting for it also covers the 100
        // progress report.
        idleUntil(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("javascript:appDownloadProgress('" + VALID + "',100)", js());
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals("content://com.rallelio.westplane.provider/apk/" + VALID + ".apk", install.getData().toString());
        // The traversing name must not have left a file in the app's data folder.
        assertFalse(new File(page.getCacheDir().getParentFile(), VALID + ".apk").exists());
    }

    @Test
    public void videoTaskPaysTheServersCoinsAndRefreshesThePage() {
        // Video task 11 pays the server's award: 100 coins go to the listener, and the page is
        // refreshed.
        bridge.showVideoAd(11);
        idleUntil(() -> !coins.isEmpty());
        assertEquals(Integer.valueOf(100), coins.get(0));
        assertEquals("javascript:refresh()", js());

        // Ending the same task again only shows a toast, and the coins list keeps its single
        // entry.
        page.endIncentiveVideo(11);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("奖励已领取~", ShadowToast.getTextOfLatestToast());
        assertEquals(1, coins.size());
    }

    @Test
    public void receiveAwardBackAndBackKey() {
        // receiveAward pays synchronously, since the coin is asserted before any looper runs, and
        // then the page is refreshed.
        bridge.receiveAward(30);
        assertEquals(Integer.valueOf(30), coins.get(0));
        assertEquals("javascript:refresh()", js());

        // While the WebView can go back, both the back key and bridge.back step back in history,
        // giving two goBack calls, and the page stays. Once it cannot go back, back finishes the
        // page.
        web.setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        bridge.back();
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        web.setCanGoBack(false);
        bridge.back();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pullToRefreshStopsWhenThePageAnswers() throws Exception {
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called the way a pull gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        page.refreshLayout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(page.refreshLayout)).onRefresh();
        assertEquals("javascript:refresh()", js());
        // Only a callback value of refresh in quotes stops the spinner, so a null result leaves it
        // running.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertTrue(page.refreshLayout.isRefreshing());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("\"refresh\"");
        assertFalse(page.refreshLayout.isRefreshing());
    }
}
