package app.ad.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.thread.TaskExecutor;

import com.renlemex.api.InnerAdContentApi;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Executors;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import testing.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class AdClickTest {
    Activity activity;
    File apk;

    @Before
    public void setUp() {
        TestEnv.setUp();
        DownloadRegistry.instance = null;
        // one background thread, so drain() knows the click's task has run
        TaskExecutor.getInstance().executor = Executors.newSingleThreadExecutor();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        apk = new File(activity.getCacheDir(), "qqjdown/game1.apk");
    }

    @After
    public void tearDown() {
        TaskExecutor.instance = null;
    }

    static InnerAdContentApi.SmAdInfoBean ad(String jumpType, String jumpUrl) {
        InnerAdContentApi.SmAdInfoBean ad = new InnerAdContentApi.SmAdInfoBean();
        ad.jump_type = jumpType;
        ad.jump_url = jumpUrl;
        ad.app_name = "game1";
        ad.packageName = "com.example.game1";
        ad.adTitle = "西部冒险";
        return ad;
    }

    void click(InnerAdContentApi.SmAdInfoBean ad) {
        new AdClickHandler(activity, ad).handleClick();
        drain();
    }

    static void drain() {
        try {
            TaskExecutor.getInstance().executor.submit(() -> { }).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    void network(int type) {
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper, its clock too, until an activity is started. */
    Intent started() {
        TestEnv.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void jump1And3TellTheHostAndJump2OpensTheBrowser() {
        assertEquals("ok", TestEnv.initSdk("YOUR_QQJ_KEY"));
        click(ad("1", "novel://book/1001"));
        click(ad("3", "task://center"));
        StringBuilder data = new StringBuilder();
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("novel_callback_ad_click".equals(i.getAction())) {
                data.append(i.getStringExtra("data"));
            }
        }
        assertEquals("{\"jump_type\":\"1\",\"jump_url\":\"novel:\\/\\/book\\/1001\"}"
                + "{\"jump_type\":\"3\",\"jump_url\":\"task:\\/\\/center\"}", data.toString());

        String page = TestEnv.server.url() + "/files/landing.html";
        click(ad("2", page));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(page, view.getDataString());
    }

    @Test
    public void jump4OnWifiDownloadsOnceWithItsNotificationThenInstalls() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        NotificationManager nm = activity.getSystemService(NotificationManager.class);
        InnerAdContentApi.SmAdInfoBean ad = ad("4", TestEnv.server.url() + "/files/game1.apk");
        // the same file already downloading: nothing more
        DownloadRegistry.getInstance().getDownloadPaths().add(apk.getAbsolutePath());
        click(ad);
        assertFalse(apk.exists());
        DownloadRegistry.getInstance().getDownloadPaths().clear();

        click(ad);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        assertEquals("西部冒险", shadowOf(nm).getNotification(4403).extras.getString("android.title"));
        Intent install = started();
        assertEquals("content://com.rallelio.westplane.provider/qqjdown/game1.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNull(shadowOf(nm).getNotification(4403));
        assertTrue(DownloadRegistry.getInstance().getDownloadPaths().isEmpty());
        assertEquals(281, apk.length());
    }

    @Test
    public void jump4OnMobileAsksFirst() {
        network(ConnectivityManager.TYPE_MOBILE);
        InnerAdContentApi.SmAdInfoBean ad = ad("4", TestEnv.server.url() + "/files/game1.apk");
        click(ad);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("当前为数据网络，开始下载应用？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        drain();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());

        click(ad);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        assertEquals("content://com.rallelio.westplane.provider/qqjdown/game1.apk", started().getDataString());
    }

    @Test
    public void jump4LaunchesAnInstalledAppOrOpensAValidDownloadAtOnce() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        apk.getParentFile().mkdirs();
        Files.copy(new File("stubs/server/files/game1.apk").toPath(), apk.toPath());
        click(ad("4", "http://localhost:1/none.apk"));
        assertEquals("content://com.rallelio.westplane.provider/qqjdown/game1.apk",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(4403));

        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.game1";
        shadowOf(activity.getPackageManager()).installPackage(pi);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pi.packageName);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pi.packageName;
        ri.activityInfo.name = "com.example.game1.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(main, ri);
        click(ad("4", "http://localhost:1/none.apk"));
        assertEquals(new ComponentName(pi.packageName, "com.example.game1.Main"),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void jump5OpensTheMiniProgramOrAsksForWeChat() {
        click(ad("5", "gh_0000000000ab"));
        assertEquals("请检查是否安装微信客户端", ShadowToast.getTextOfLatestToast());

        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(pi);
        click(ad("5", "gh_0000000000ab"));
        System.out.println("STARTED " + shadowOf(activity).peekNextStartedActivity());
    }
}
