/*
 * Checks what AdClickHandler.handleClick does for each jump_type: 1 and 3 broadcast the ad to the
 * host, 2 opens a browser, and 4 downloads then installs, or launches an app already present. Type
 * 5 asks WeChat's provider to open a mini program. Background work goes through TaskExecutor,
 * whose executor setUp replaces and tearDown shuts down, and drain waits on it between looper runs
 * so a click's effects are complete before asserting. DownloadRegistry is reset per test because
 * its set of in-flight paths decides whether a download starts. apk is the cache file a download
 * writes and INSTALL points to.
 */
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
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;


import app.thread.TaskExecutor;

import com.renlemex.api.InnerAdContentApi;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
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
    /**
     * Content uri the install intent carries; its path qqjdown/game1.apk is the same relative path
     * as apk under the cache dir.
     */
    static final String INSTALL = "content://com.rallelio.westplane.provider/qqjdown/game1.apk";
    Activity activity;
    File apk;

    /** WeChat's provider, asked by its SDK to launch a mini program: keeps the uri and user name. */
    public static class WeChat extends ContentProvider {
        /**
         * Static so the test can read it after the SDK's query. It holds the queried uri and
         * args[1], the mini program's user name, separated by a space.
         */
        static String asked;

        /**
         * Answers with a null cursor; the test only needs the request to be recorded.
         */
        public Cursor query(Uri u, String[] p, String s, String[] args, String o) {
            asked = u + " " + args[1];
            return null;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.setUp();
        // Cleared so the in-flight download paths from another test cannot block this one.
        DownloadRegistry.instance = null;
        // one background thread, so drain() knows the click's task has run
        TaskExecutor.getInstance().executor = Executors.newSingleThreadExecutor();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        apk = new File(activity.getCacheDir(), "qqjdown/game1.apk");
    }

    @After
    public void tearDown() {
        TaskExecutor.getInstance().executor.shutdown();
        // The singleton is cleared along with shutting down the executor it held.
        TaskExecutor.instance = null;
    }

    /**
     * Only jump type and url vary between tests. The package name matches the one the launch test
     * installs, and adTitle is what the download notification shows.
     */
    static InnerAdContentApi.SmAdInfoBean ad(String jumpType, String jumpUrl) {
        InnerAdContentApi.SmAdInfoBean ad = new InnerAdContentApi.SmAdInfoBean();
        ad.jump_type = jumpType;
        ad.jump_url = jumpUrl;
        ad.app_name = "game1";
        ad.packageName = "com.example.game1";
        ad.adTitle = "西部冒险";
        return ad;
    }

    void click(InnerAdContentApi.SmAdInfoBean ad) throws Exception {
        new AdClickHandler(activity, ad).handleClick();
        drain();
    }

    /**
     * Runs the main looper, then waits for the empty task, which on one thread runs only after
     * every task queued before it. It then runs the main looper again for anything those tasks
     * posted back.
     */
    static void drain() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        TaskExecutor.getInstance().executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void network(int type) {
        // Makes the active network a connected one of the given type, which decides whether a
        // jump-4 click asks before downloading.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Runs the main looper, its clock too, until an activity is started. */
    Intent started() {
        // Each poll moves the clock 100 ms so delayed posts can fire; peek leaves the intent in
        // place so it can be returned below.
        TestEnv.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void jump1And3TellTheHostAndJump2OpensTheBrowser() throws Exception {
        assertEquals("ok", TestEnv.initSdk("YOUR_QQJ_KEY"));
        click(ad("1", "novel://book/1001"));
        click(ad("3", "task://center"));
        List<String> told = new ArrayList<>();
        // Only broadcasts with this action count, and each carries the ad as JSON in its "data"
        // extra.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("novel_callback_ad_click".equals(i.getAction())) {
                JSONObject data = new JSONObject(i.getStringExtra("data"));
                told.add(data.getString("jump_type") + " " + data.getString("jump_url"));
            }
        }
        // Types 1 and 3 each broadcast once, in click order.
        assertEquals("[1 novel://book/1001, 3 task://center]", told.toString());

        String page = TestEnv.server.url() + "/files/landing.html";
        click(ad("2", page));
        // Type 2 starts ACTION_VIEW with the jump url as data.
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
        // The duplicate click wrote no file.
        assertFalse(apk.exists());
        // Emptied so the next click of the same ad starts a real download.
        DownloadRegistry.getInstance().getDownloadPaths().clear();

        click(ad);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // The notification posted under id 4403 carries the ad's title.
        assertEquals("西部冒险", shadowOf(nm).getNotification(4403).extras.getString("android.title"));
        Intent install = started();
        assertEquals(INSTALL, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // After the install intent, the notification is gone and the file's path has left the
        // registry.
        assertNull(shadowOf(nm).getNotification(4403));
        assertTrue(DownloadRegistry.getInstance().getDownloadPaths().isEmpty());
        // The downloaded file has exactly the size of the served one.
        assertEquals(281, apk.length());

        // a link without a scheme goes out over https: it opens with a TLS handshake record
        apk.delete();
        // Port 0 takes any free port, and the timeout bounds accept so that a client that never
        // connects fails the test rather than hanging it.
        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(10000);
            // No drain here, because the background thread must be connecting while this thread
            // waits in accept.
            new AdClickHandler(activity, ad("4", "//localhost:" + server.getLocalPort() + "/game1.apk")).handleClick();
            try (Socket socket = server.accept()) {
                assertEquals(0x16, socket.getInputStream().read());
            }
        }
        // Lets the background task finish after the socket has closed.
        drain();
    }

    @Test
    public void jump4OnMobileAsksFirst() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        InnerAdContentApi.SmAdInfoBean ad = ad("4", TestEnv.server.url() + "/files/game1.apk");
        click(ad);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On mobile data a confirm dialog comes first; its negative button leaves no toast and no
        // file.
        assertEquals("当前为数据网络，开始下载应用？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        drain();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());

        click(ad);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        drain();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // The positive button starts the download, which ends in the install intent.
        assertEquals(INSTALL, started().getDataString());
    }

    @Test
    public void jump4LaunchesAnInstalledAppOrOpensAValidDownloadAtOnce() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        apk.getParentFile().mkdirs();
        // A valid file is already in place and the url points at a port that serves nothing, so
        // the install intent can only come from the existing file.
        Files.copy(new File("stubs/server/files/game1.apk").toPath(), apk.toPath());
        click(ad("4", "http://localhost:1/none.apk"));
        assertEquals(INSTALL, shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.example.game1";
        // Once the package is installed and has a launcher activity, the same click launches that
        // activity instead of installing.
        shadowOf(activity.getPackageManager()).installPackage(pi);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = pi.packageName;
        main.activityInfo.name = "com.example.game1.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pi.packageName), main);
        click(ad("4", "http://localhost:1/none.apk"));
        assertEquals(new ComponentName(pi.packageName, "com.example.game1.Main"),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void jump5OpensTheMiniProgramOrAsksForWeChat() throws Exception {
        click(ad("5", "gh_0000000000ab"));
        // Without the package installed the click only shows a toast.
        assertEquals("请检查是否安装微信客户端", ShadowToast.getTextOfLatestToast());

        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.tencent.mm";
        // WeChat's certificate, as its SDK checks it
        String sdk = new String(getClass().getResourceAsStream(
                "/com/tencent/mm/opensdk/openapi/WXApiImplComm.class").readAllBytes(), "ISO-8859-1");
        Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(sdk);
        cert.find();
        // The installed package carries that certificate, so the SDK's signature check passes.
        pi.signatures = new Signature[]{new Signature(cert.group())};
        shadowOf(activity.getPackageManager()).installPackage(pi);
        // Registered at the authority the SDK queries, so the launch request lands in
        // WeChat.query.
        Robolectric.buildContentProvider(WeChat.class).create("com.tencent.mm.sdk.comm.provider");
        click(ad("5", "gh_0000000000ab"));
        assertEquals("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram gh_0000000000ab", WeChat.asked);
    }
}
