/*
 * Shared setup and waiting helpers for the Robolectric tests. setUp starts a single QqjServer for
 * the JVM and publishes its URL in the qqj.server property. It then clears SDK singletons and
 * FileProvider's cached roots, so each test's new application starts clean. The other helpers let
 * tests wait for asynchronous work, answer permission dialogs and initialise the SDK.
 */
package testing;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.core.content.FileProvider;

import app.network.NetworkMonitor;
import app.thread.MainThreadExecutor;

import com.renlemex.ad.QqjAdManager;
import com.renlemex.sdk.QqjSdk;
import com.renlemex.sdk.callback.QqjSdkInitCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import qqjserver.QqjServer;

/**
 * The server stand-in (one per test JVM, reached through qqj.server) and main-looper waiting.
 */
public class TestEnv {

    public static QqjServer server;

    /**
     * Starts the server stand-in once and forgets the SDK singletons of an earlier test's app, and
     * FileProvider's roots, which name that app's cache dir.
     */
    public static void setUp() {
        // Port 0 lets the system pick a free port. The server then serves every later test, so a
        // test that changes qqj.server must restore it.
        if (server == null) {
            server = QqjServer.start(0);
            System.setProperty("qqj.server", server.url());
        }
        QqjAdManager.instance = null;
        MainThreadExecutor.instance = null;
        NetworkMonitor.instance = null;
        try {
            // sCache is a private static map in FileProvider and is reached by reflection. If the
            // field is missing, an AssertionError is thrown rather than the stale roots being
            // silently kept.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper until the condition holds; work from OkHttp threads arrives meanwhile.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // Ten-second deadline. The condition is checked before any idling, so a condition that
        // already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idle runs only tasks that are due now and does not move the clock. The 10 ms sleep
            // gives other threads time to post their results.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Answers the permission request that the activity has open, as the user would: true grants.
     */
    public static void answerPermissions(Activity activity, boolean... grants) {
        // Robolectric records a permission request as an activity started for result whose intent
        // lists the names. The i-th grant answers the i-th name, so grants needs at least as many
        // entries as there are names, or the indexing throws.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (grants[i]) {
                // Granting in the shadow application as well makes later permission checks agree
                // with the reported result.
                Shadows.shadowOf(activity.getApplication()).grantPermissions(names[i]);
            }
            results[i] = grants[i] ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Returning RESULT_OK with the names and results extras delivers the answer to the
        // activity as a permission result.
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, answer);
    }

    /**
     * QqjSdk.init as the launcher runs it: app load, guest register or login, ad init.
     * Returns "ok" or "fail:code".
     */
    public static String initSdk(String key) {
        // Collects the outcome from whichever callback fires, and only the first entry is
        // returned.
        List<String> result = new ArrayList<>();
        QqjSdk.init(key, null, RuntimeEnvironment.getApplication(), new QqjSdkInitCallback() {
            @Override
            public void onSuccess() {
                result.add("ok");
            }

            @Override
            public void onFail(int code, String msg) {
                result.add("fail:" + code);
            }
        });
        // Init finishes asynchronously, so the main looper runs until a callback has added its
        // result, for at most ten seconds.
        idleUntil(() -> !result.isEmpty());
        return result.get(0);
    }
}
