/*
 * Drives QqjAdSdk's splash, banner, native and reward-video calls inside a real AppActivity and
 * checks the exact order of callbacks each ad raises. Every test follows the same pattern. It
 * shows an ad with a callback that records each call. It runs the main looper through idle, so
 * posted work and timed steps fire. It then compares the record with expect, which empties it for
 * the next step. flag and manager.positions show what the providers and the server hold after a
 * show, including where a failing primary handed over to its backup.
 */
package ad.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import app.ad.action.SecondCounter;
import app.ad.base.AdLoader;
import app.ad.base.BaseAdProvider;
import app.widget.LoadingDialogManager;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdManager;
import com.renlemex.ad.QqjAdSdk;
import com.renlemex.ad.R;
import com.renlemex.ad.callback.QqjBannerCallback;
import com.renlemex.ad.callback.QqjNativeCallback;
import com.renlemex.ad.callback.QqjSplashCallback;
import com.renlemex.ad.callback.QqjVideoCallback;
import com.renlemex.ad.sm.activity.SmRewardVideoActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import testing.TestEnv;

/**
 * Ads of the two outside SDKs (tt, qq stand-ins) shown from QqjAdSdk against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OutsideAdsTest {

    /**
     * Ordered record of every callback call made in the test, across all shows; expect compares
     * and then clears it.
     */
    List<String> log = new ArrayList<>();
    /**
     * Set by the proxy on each onLoad and overwritten by the next one; the tests attach this view
     * to root themselves.
     */
    View loaded;
    Activity activity;
    FrameLayout root;
    QqjAdManager manager;

    @Before
    public void setUp() {
        TestEnv.setUp();
        // Both singletons are cleared before the SDK is initialised, so a test never starts with
        // an instance an earlier test left behind.
        LoadingDialogManager.instance = null;
        SecondCounter.instance = null;
        // initSdk must answer "ok" before any show call; every test relies on it.
        assertEquals("ok", TestEnv.initSdk("YOUR_QQJ_KEY"));
        manager = QqjAdManager.getInstance();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /** Records every callback as "name" or "name:firstArg"; keeps the view of onLoad. */
    @SuppressWarnings("unchecked")
    <T> T callback(Class<T> type) {
        // A dynamic proxy implements whichever callback interface is asked for, so one recorder
        // serves splash, banner, native and video callbacks alike.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, args) -> {
            // equals, hashCode and toString are forwarded to the log list, so the proxy still
            // behaves as an ordinary object.
            if (m.getDeclaringClass() == Object.class) return m.invoke(log, args);
            if (m.getName().equals("onLoad")) loaded = (View) args[0];
            // Only the first argument is logged and View arguments are dropped. For example,
            // onError(1) logs "onError:1", onLoad(view) logs "onLoad", and a no-arg call, where
            // args is null, logs just its name.
            log.add(m.getName() + (args == null || args[0] instanceof View ? "" : ":" + args[0]));
            return null;
        });
    }

    static QqjAdConf conf(String position) {
        // Every show in this class asks for 300 by 100, which the banner test reads back from the
        // loaded view's layout params.
        return new QqjAdConf.Builder().setPosition(position).setWidth(300).setHeight(100).build();
    }

    String flag(String pl) {
        // Reads the flag held by the adItem of the provider registered under pl; the tests compare
        // it with exact strings after a show.
        return ((BaseAdProvider) manager.providers.get(pl)).adItem.flag;
    }

    void expect(String... calls) {
        assertEquals(Arrays.asList(calls), log);
        log.clear();
    }

    static void idle(long seconds) {
        // idleFor advances the paused main looper's clock by the given seconds and runs whatever
        // becomes due. idle(0) runs only what is already queued, while idle(3) also lets the
        // splash's timed end fire.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void splashesOfBothSdksAndTheBackupOfAFailingPrimary() {
        QqjAdSdk.showSplashAd(conf("tt_splash"), root, activity, callback(QqjSplashCallback.class));
        idle(0);
        expect("onRequest", "onShow");
        assertEquals("tt_tt_splash_2", flag("tt"));
        root.getChildAt(0).performClick();
        // Three simulated seconds let the tt splash run out, which it reports as onTimeOver after
        // the click.
        idle(3);
        expect("onClick", "onTimeOver");

        // An empty tt code id fails the primary: the show goes on with the qq backup.
        root.removeAllViews();
        // Blanking the position's stored code id makes the primary fail, so the second onRequest
        // below is the backup's.
        manager.positions.get("tt_splash").val = "";
        QqjAdSdk.showSplashAd(conf("tt_splash"), root, activity, callback(QqjSplashCallback.class));
        idle(0);
        expect("onRequest", "onRequest", "onShow");
        // root was emptied before this show and the failed primary added nothing, so the only
        // child is the backup's view.
        assertEquals(1, root.getChildCount());
        root.getChildAt(0).performClick();
        idle(3);
        // The backup splash ends with onSkip where the tt one ended with onTimeOver.
        expect("onClick", "onSkip");
    }

    @Test
    public void bannersSizedFromTheConf() {
        for (String position : new String[]{"tt_banner", "qq_banner"}) {
            QqjAdSdk.showBannerAd(conf(position), activity, callback(QqjBannerCallback.class));
            idle(0);
            expect("onRequest", "onLoad");
            // The banner's layout params carry the width and height from conf, whichever SDK
            // served it.
            assertEquals(300, loaded.getLayoutParams().width);
            assertEquals(100, loaded.getLayoutParams().height);
            root.addView(loaded);
            // For qq the click target is a child found by id inside the banner; a tt banner is
            // clicked on its own root view.
            View ad = position.startsWith("qq") ? loaded.findViewById(R.id.iv_ylh_bannerview) : loaded;
            ad.performClick();
            if (position.startsWith("tt")) {
                ad.performClick(); // tt: once
                expect("onShow", "onClick");
                assertEquals("tt_tt_banner_2", flag("tt"));
            } else {
                loaded.findViewById(R.id.tv_close_ylh_bannerview).performClick();
                // Only the qq banner has a close view, which logs onClose after the click.
                expect("onShow", "onClick", "onClose");
                assertEquals("广告 qq_banner_2", flag("qq"));
            }
            root.removeAllViews();
        }
    }

    @Test
    public void nativesShowAndClickOnce() {
        for (String position : new String[]{"tt_native", "qq_native"}) {
            QqjAdSdk.showNativeAd(conf(position), activity, callback(QqjNativeCallback.class));
            idle(0);
            expect("onRequest", "onLoad");
            root.addView(loaded);
            // Detaching and reattaching the view, then clicking twice, still logs a single onShow
            // and a single onClick.
            root.removeView(loaded);
            root.addView(loaded);
            loaded.performClick();
            loaded.performClick();
            expect("onShow", "onClick");
        }
        // The tt provider's flag is checked only once both positions have shown.
        assertEquals("tt_tt_native_3", flag("tt"));
    }

    @Test
    public void aDislikeReasonClosesAndAFailedRenderGoesOnWithTheBackup() {
        QqjAdSdk.showBannerAd(conf("tt_banner"), activity, callback(QqjBannerCallback.class));
        idle(0);
        QqjAdSdk.showNativeAd(conf("tt_native"), activity, callback(QqjNativeCallback.class));
        idle(0);
        expect("onRequest", "onLoad", "onRequest", "onLoad");
        // manager.loaders holds the banner's loader and the native's loader, and each is cast to
        // its tt type to reach the express ad behind it.
        for (AdLoader<?> loader : manager.loaders) {
            TTNativeExpressAd ad = loader instanceof TtBannerLoader ? ((TtBannerLoader) loader).expressAd : ((TtNativeLoader) loader).expressAd;
            // Cancelling the dislike dialog logs nothing; only choosing a reason, as on the next
            // call, closes the ad.
            ad.dislikeCallback.onCancel();
            expect();
            ad.dislikeCallback.onSelected(0, "不感兴趣");
            expect("onClose");
        }

        // no width: the qq native can't render, and its tt backup shows instead
        QqjAdSdk.showNativeAd(new QqjAdConf.Builder().setPosition("qq_native").build(), activity, callback(QqjNativeCallback.class));
        idle(0);
        // The qq request, the tt backup's request, then the backup's onLoad, with no onError
        // between them.
        expect("onRequest", "onRequest", "onLoad");
    }

    @Test
    public void rewardVideosSettleWhenFinished() {
        // "1" is the task page's tt video.
        for (String position : new String[]{"1", "qq_video_2"}) {
            QqjAdSdk.showVideoAd(conf(position), activity, callback(QqjVideoCallback.class));
            // The loading dialog is showing as soon as showVideoAd returns and is dismissed once
            // the looper has run.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            idle(0);
            assertFalse(loading.isShowing());
        }
        assertEquals("tt_tt_video_2", flag("tt"));
        // The log is checked once for both videos. The tt one adds onVideoFinish and onClose
        // before settling, while the qq one goes from onShow straight to onSettle:0.
        expect("onRequest", "onShow", "onVideoFinish", "onClose", "onSettle:0",
                "onRequest", "onShow", "onSettle:0");
    }

    @Test
    public void failingPrimaryGoesOnWithTheBackupWhichTheServerMakesThePrimary() {
        // qq_video: an empty qq code id; its backup is the "my" video.
        for (int show = 0; show < 2; show++) {
            QqjAdSdk.showVideoAd(conf("qq_video"), activity, callback(QqjVideoCallback.class));
            Intent[] started = new Intent[1];
            // The one-element array lets the lambda hand the started intent out of the wait loop.
            TestEnv.idleUntil(() -> (started[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null);
            assertEquals(SmRewardVideoActivity.class.getName(), started[0].getComponent().getClassName());
            // Waits until the stored position has switched its platform to "my", which is what
            // makes the second show skip qq.
            TestEnv.idleUntil(() -> "my".equals(manager.positions.get("qq_video").pl));
            assertEquals("my_video_3", manager.positions.get("qq_video").val);
        }
        expect("onRequest", "onRequest", "onRequest"); // qq then my; later straight to my
    }

    @Test
    public void errorsReachTheCaller() {
        manager.positions.get("tt_native").val = ""; // no backup
        QqjAdSdk.showNativeAd(conf("tt_native"), activity, callback(QqjNativeCallback.class));
        idle(0);
        // A failing primary with no backup reaches the caller as onError with code 1.
        expect("onRequest", "onError:1");

        // A null conf produces no callback at all, not even onRequest, for any of the four ad
        // kinds.
        QqjAdSdk.showSplashAd(null, root, activity, callback(QqjSplashCallback.class));
        QqjAdSdk.showBannerAd(null, activity, callback(QqjBannerCallback.class));
        QqjAdSdk.showNativeAd(null, activity, callback(QqjNativeCallback.class));
        QqjAdSdk.showVideoAd(null, activity, callback(QqjVideoCallback.class));
        idle(0);
        expect();
    }
}
