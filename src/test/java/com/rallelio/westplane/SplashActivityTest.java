/*
 * Drives SplashActivity under Robolectric through its permission and startup paths and checks
 * where each path leads. Each test first resets shared SDK state through TestEnv.setUp. It then
 * launches a fresh activity, answers its permission dialog through TestEnv.answerPermissions, and
 * inspects the started intent, the toasts, the logs or the finishing state. awaitStarted polls
 * because the game screen may be started only after work that is posted back to the main looper.
 */
package com.rallelio.westplane;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import app.ads.AppConfig;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import testing.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() {
        TestEnv.setUp();
    }

    /**
     * Builds the activity and runs it through create, start and resume. It then drains the main
     * looper, so anything posted during those callbacks has run before the caller looks.
     */
    public static SplashActivity launch() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Polls until the activity has started an intent with an explicit component, then returns that
     * intent. getNextStartedActivity consumes each intent, so an earlier start without a component
     * is skipped rather than matched. The one-element array lets the lambda hand the match out.
     */
    public static Intent awaitStarted(Activity activity) {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent[] started = new Intent[1];
        TestEnv.idleUntil(() -> (started[0] = shadow.getNextStartedActivity()) != null && started[0].getComponent() != null);
        return started[0];
    }

    @Test
    public void allowedOpensTheGameAfterRegisterThenLoginOnTheNextStart() {
        // Confirms that Robolectric built the application from WestplaneApplication, so whatever
        // that class does at creation applies to these launches.
        assertTrue(RuntimeEnvironment.getApplication() instanceof WestplaneApplication);
        SplashActivity first = launch();
        // Granting all three requested permissions lets the splash carry on to AppActivity and
        // finish itself.
        TestEnv.answerPermissions(first, true, true, true);
        assertEquals(AppActivity.class.getName(), awaitStarted(first).getComponent().getClassName());
        assertTrue(first.isFinishing());
        String uid = AppConfig.getUid(first);
        assertTrue(uid != null && !uid.isEmpty());

        // A second launch in the same test runs with the stored uid, so this start takes the login
        // path, and the uid must come back unchanged.
        SplashActivity second = launch();
        assertEquals(AppActivity.class.getName(), awaitStarted(second).getComponent().getClassName());
        assertEquals(uid, AppConfig.getUid(second));
    }

    @Test
    public void partialGrantOrDenialStays() {
        SplashActivity activity = launch();
        // Granting only the first of three permissions, with no rationale flags set, gives the
        // first toast, and the splash stays open.
        TestEnv.answerPermissions(activity, true, false, false);
        assertTrue(ShadowToast.showedToast("权限不足"));
        assertFalse(activity.isFinishing());

        activity = launch();
        // With the rationale flag set for both storage permissions, the same partial answer gives
        // a different toast, and the activity still does not finish.
        Shadows.shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        Shadows.shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        TestEnv.answerPermissions(activity, true, false, false);
        assertTrue(ShadowToast.showedToast("获取权限失败"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permanentDenialOpensSettingsAndComingBackChecksAgain() {
        SplashActivity activity = launch();
        // Denying everything with no rationale flags counts as permanent denial. A toast is shown,
        // then the app details settings screen is opened for a result with request code 0x401.
        TestEnv.answerPermissions(activity, false, false, false);
        assertEquals("被永久拒绝授权，请手动授予权限", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult settings = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(0x401, settings.requestCode);

        // Returning from settings makes the activity check permissions again. They are still
        // missing, so only a toast follows.
        Shadows.shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("用户没有权限", ShadowToast.getTextOfLatestToast());

        // Granting SplashActivity.PERMISSIONS in the shadow application plays the user enabling
        // them in settings, so the next return continues to the game.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivity.PERMISSIONS);
        Shadows.shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(AppActivity.class.getName(), awaitStarted(activity).getComponent().getClassName());
    }

    @Test
    public void initFailureIsLoggedAndTheScreenStays() {
        // initSdk with a key the server does not recognise fails with code 1000001.
        assertEquals("fail:1000001", TestEnv.initSdk("NO_SUCH_KEY"));
        // The property is saved and then restored in finally. TestEnv sets it only once per JVM,
        // and later tests rely on it.
        String server = System.getProperty("qqj.server");
        // Pointing the SDK at a local port that nothing answers makes init fail with code 1000005.
        // The splash logs this under the tag qqj instead of leaving.
        System.setProperty("qqj.server", "http://localhost:9");
        try {
            SplashActivity activity = launch();
            TestEnv.answerPermissions(activity, true, true, true);
            // The failure is logged only after the request has failed, so the test polls until the
            // tag has an entry.
            TestEnv.idleUntil(() -> ShadowLog.getLogsForTag("qqj").size() > 0);
            assertEquals("sdk init fail:1000005,网络异常~", ShadowLog.getLogsForTag("qqj").get(0).msg);
            assertFalse(activity.isFinishing());
        } finally {
            System.setProperty("qqj.server", server);
        }
    }
}
