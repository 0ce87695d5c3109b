/*
 * Drives the game activity through QqjAdSdk for each ad kind and records every callback by name
 * through dynamic proxies. The tests then check event order, the views built and their side
 * effects. setUp resets singletons, initialises the SDK, gives the activity an empty FrameLayout
 * as content, registers media for the two served videos and installs two packages. Most tests loop
 * so that each differing ad the server returns for one position is seen, then check the set of
 * variants gathered.
 */
package ad.loader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.FrameLayout;
import android.widget.TextView;

import ad.view.*;
import app.ad.action.SecondCounter;
import app.ad.action.VideoCallbackHolder;

import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdItem;
import com.renlemex.ad.QqjAdManager;
import com.renlemex.ad.QqjAdSdk;
import com.renlemex.ad.R;
import com.renlemex.ad.callback.*;
import com.renlemex.ad.sm.activity.SmRewardVideoActivity;
import com.renlemex.ad.sm.videoplayer.player.VideoView;
import com.renlemex.ad.sm.view.SmAdMantleView;
import com.renlemex.api.InnerAdContentApi.SmAdInfoBean;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import testing.TestEnv;

/** The "my" platform's four ad kinds, shown by the game through QqjAdSdk against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyAdsTest {

    /**
     * Used both to initialise the SDK and to fetch app data for every conf, so ads load against
     * the same app.
     */
    static final String KEY = "YOUR_QQJ_KEY";
    /**
     * Callbacks may arrive on a network thread while the test thread reads, hence copy-on-write
     * lists.
     */
    List<String> events = new CopyOnWriteArrayList<>();
    List<View> views = new CopyOnWriteArrayList<>();
    AppActivity activity;
    FrameLayout box;

    @Before
    public void setUp() {
        TestEnv.setUp();
        // Clears singletons another test may have left holding a callback or a running count.
        VideoCallbackHolder.instance = null;
        SecondCounter.instance = null;
        assertEquals("ok", TestEnv.initSdk(KEY));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        box = new FrameLayout(activity);
        activity.setContentView(box);
        String files = TestEnv.server.url() + "/files/";
        // Registers each served video with the shadow player: 8000 and 5000 ms long, 100 ms to
        // prepare. Those lengths are the 8 and 5 second countdowns the reward test expects, and
        // the prepare delay is why tests idle a few hundred ms before checking playback.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + "video1.mp4"), new MediaInfo(8000, 100));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files + "video2.mp4"), new MediaInfo(5000, 100));
        for (String name : new String[]{"com.example.game1", "com.example.game2"}) {
            PackageInfo info = new PackageInfo(); // download ads open the app instead
            info.packageName = name;
            // Installed through the shadow package manager, so those apps count as present.
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    /** Records callbacks by name (and error code), onLoad's view in views. */
    <C> C record(Class<C> type) {
        // Callback methods all return void, so null is a valid answer for each. a is null for
        // methods without arguments, hence the check; onError's first argument is the code,
        // appended after a colon.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> {
            if (a != null && a[0] instanceof View) views.add((View) a[0]);
            events.add(m.getName() + ("onError".equals(m.getName()) ? ":" + a[0] : ""));
            return null;
        }));
    }

    QqjAdConf conf(String position) {
        // Width, title color and background are what the banner test checks later: red title text
        // on yellow.
        return new QqjAdConf.Builder().setPosition(position).setAppDataMap(QqjAdSdk.getAppData(KEY))
                .setWidth(300).setTitleColor(Color.RED).setBgColor(Color.YELLOW).build();
    }

    View loaded() {
        // Waits for onLoad, makes the latest loaded view the box's only child, then idles 300 ms
        // so its showing logic runs before the checks.
        TestEnv.idleUntil(() -> events.contains("onLoad"));
        box.removeAllViews();
        box.addView(views.get(views.size() - 1));
        idle(300);
        return box.getChildAt(0);
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms, running every task due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    @Test
    public void splashCountsDownFromCloseTimeAndSkipsOnce() {
        Set<Integer> closeTimes = new HashSet<>();
        // Two rounds: the first ad is skipped with two taps on its timer, the second counts down;
        // both must end in a single onSkip.
        for (int i = 0; i < 2; i++) {
            events.clear();
            QqjAdSdk.showSplashAd(conf("splash"), box, activity, record(QqjSplashCallback.class));
            TestEnv.idleUntil(() -> events.contains("onShow"));
            SplashView splash = (SplashView) box.getChildAt(0);
            closeTimes.add(splash.adInfo.close_time);
            assertEquals("跳过 " + splash.adInfo.close_time, splash.time.getText().toString());
            // Two taps on the image must give one onClick, as the event list shows.
            splash.adImage.performClick();
            splash.adImage.performClick();
            Intent url = shadowOf(activity).getNextStartedActivity(); // jump_type 2 opens its url
            // An activity with the ad's URL is started only when jump_type is 2.
            assertEquals("2".equals(splash.adInfo.jump_type), url != null && splash.adInfo.jump_url.equals(url.getDataString()));
            if (i == 0) {
                splash.time.performClick(); // skip; the second ad counts down to its end
                splash.time.performClick();
            }
            TestEnv.idleUntil(() -> events.contains("onSkip"));
            assertEquals(List.of("onRequest", "onShow", "onClick", "onSkip"), events);
        }
        // The two rounds served different ads, with close times 5 and 3.
        assertEquals(Set.of(5, 3), closeTimes);
        // A bean with no close time shows 6 in the skip label; its timer is cancelled at once so
        // it doesn't tick on.
        SplashView noTime = new SplashView(activity, new SmAdInfoBean());
        noTime.timer.cancel();
        assertEquals("跳过 6", noTime.time.getText().toString());
    }

    @Test
    public void bannerShowsItsTemplateOnceClicksAndCloses() throws Exception {
        Set<Integer> templates = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            events.clear();
            QqjAdSdk.showBannerAd(conf("banner"), activity, record(QqjBannerCallback.class));
            BannerAdView banner = (BannerAdView) loaded();
            // Hiding and showing again must not report onShow twice.
            banner.setVisibility(View.GONE);
            banner.setVisibility(View.VISIBLE);
            // Template 3 shows its second close button and an empty title; the other template
            // shows the ad title and uses the first close button.
            boolean full = banner.adInfo.template == 3;
            templates.add(banner.adInfo.template);
            assertEquals(full, banner.findViewById(R.id.tv_close_sm_bannerview2).getVisibility() == View.VISIBLE);
            assertEquals(full ? "" : banner.adInfo.adTitle, banner.titleView.getText().toString());
            // Title color and background both come from conf.
            assertEquals(Color.RED, banner.titleView.getCurrentTextColor());
            View root = banner.findViewById(R.id.lay_sm_bannerview);
            assertEquals(Color.YELLOW, ((ColorDrawable) root.getBackground()).getColor());
            root.performClick();
            click(banner, full ? R.id.tv_close_sm_bannerview2 : R.id.tv_close_sm_bannerview);
            assertEquals(List.of("onRequest", "onLoad", "onShow", "onClick", "onClose"), events);
        }
        assertEquals(Set.of(1, 3), templates);
        // template 1 has jump_type 1: the host hears of the click through QqjAdManager.dispatchEvent
        Intent told = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("novel_callback_ad_click", told.getAction());
        assertEquals("novel://book/1001", new org.json.JSONObject(told.getStringExtra("data")).getString("jump_url"));
    }

    @Test
    public void nativeImageTemplatesShowOnceClickOnceAndClose() {
        Set<String> kinds = new HashSet<>();
        // Four rounds cover the four image variants, each named by what is visible: mantle title,
        // card button text, or the image's aspect.
        for (int i = 0; i < 4; i++) {
            events.clear();
            QqjAdSdk.showNativeAd(conf("native"), activity, record(QqjNativeCallback.class));
            View ad = loaded();
            ad.setVisibility(View.GONE);
            ad.setVisibility(View.VISIBLE);
            SmAdMantleView mantle = ad.findViewById(R.id.smad_maltle_sm_nativewater);
            ViewGroup.LayoutParams image = ad.findViewById(R.id.iv_oother_sm_nativewater).getLayoutParams();
            kinds.add(mantle.getVisibility() == View.VISIBLE ? "mantle " + mantle.titleView.getText()
                    : ad.findViewById(R.id.cardview_sm_nativewater).getVisibility() == View.VISIBLE
                    ? "card " + ((TextView) ad.findViewById(R.id.sm_nativewater_btn_tv)).getText()
                    : image.height > image.width ? "9:16" : "16:9");
            // Two clicks on the ad area, then the close icon: exactly one onClick and one onClose
            // are expected.
            click(ad, R.id.fraglayout_sm_nativewater);
            click(ad, R.id.fraglayout_sm_nativewater);
            click(ad, R.id.sm_nativewater_closeiv);
            assertEquals(List.of("onRequest", "onLoad", "onShow", "onClick", "onClose"), events);
        }
        assertEquals(Set.of("9:16", "16:9", "mantle 星际矿工", "card 免费阅读"), kinds);
    }

    @Test
    public void nativeVideoTemplatesPlayMutedEndAndReplay() {
        VideoView player = null;
        // Three rounds; single picks the one-video layout and its player, the other layout has its
        // own player and voice icon.
        for (int i = 0; i < 3; i++) {
            events.clear();
            QqjAdSdk.showNativeAd(conf("native_video"), activity, record(QqjNativeCallback.class));
            TestEnv.idleUntil(() -> events.contains("onLoad"));
            NativeVideoAd ad = (NativeVideoAd) views.get(views.size() - 1);
            box.removeAllViews();
            box.addView(ad);
            boolean single = ad.findViewById(R.id.ad_layout_sm_nativewater_video).getVisibility() == View.VISIBLE;
            player = ad.findViewById(single ? R.id.video_one_sm_nativewater_video : R.id.video_other_sm_nativewater_video);
            // 500 ms covers the 100 ms prepare delay; the player must already be playing, and
            // muted.
            idle(500);
            assertTrue(player.isPlaying());
            assertEquals(0f, shadowOf(player.mediaPlayer).getLeftVolume(), 0);
            if (!single) {
                // The other layout's voice icon unmutes to full volume.
                click(ad, R.id.iv_voice_sm_ad_mantle);
                assertEquals(1f, shadowOf(player.mediaPlayer).getLeftVolume(), 0);
            }
            // Hiding the ad pauses the player, which puts the overlay's play mark on screen.
            ad.setVisibility(View.GONE);
            assertEquals(View.VISIBLE, player.loadingView.getVisibility()); // paused: play mark
            ad.setVisibility(View.VISIBLE);
            boolean portrait = player.getLayoutParams().height > player.getLayoutParams().width;
            // After 4 s only portrait videos have added the card as child 1.
            idle(4000);
            assertEquals(portrait, ad.getChildAt(1) instanceof NativeAdView); // template 7's card after 3 s
            // 9 s in total passes the longest video's 8 s, so every player has completed.
            idle(5000);
            assertEquals(VideoView.STATE_PLAYBACK_COMPLETED, player.playState);
            View last = ad.getChildAt(ad.getChildCount() - 1);
            assertEquals(!single, last instanceof PlayFinishView); // template 6 has no end page
            if (portrait) {
                // Replay on the end page removes that page and plays again.
                click(last, R.id.replay_sm_play_finish);
                assertTrue(player.isPlaying());
                assertEquals(-1, ad.indexOfChild(last));
            }
            // Playing, muting, pausing and ending report nothing beyond onShow.
            assertEquals(List.of("onRequest", "onLoad", "onShow"), events);
        }
        // Releasing the SDK for KEY also releases the last player.
        QqjAdSdk.release(KEY);
        assertNull(player.mediaPlayer);
    }

    @Test
    public void rewardVideoCountsDownEndsWithCardAndSettlesOnClose() {
        Set<Integer> durations = new HashSet<>();
        // Two rounds with the 8 and 5 s videos; each watches the video end twice and then closes
        // the activity.
        for (int i = 0; i < 2; i++) {
            events.clear();
            QqjAdSdk.showVideoAd(conf("video"), activity, record(QqjVideoCallback.class));
            TestEnv.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
            // showVideoAd only starts SmRewardVideoActivity; the test builds it from the started
            // intent and drives it.
            var controller = Robolectric.buildActivity(SmRewardVideoActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
            SmRewardVideoActivity screen = controller.get();
            idle(500);
            int seconds = screen.videoView.getDuration() / 1000;
            durations.add(seconds);
            // The countdown starts at the full length in seconds, with the close button hidden.
            assertEquals(String.valueOf(seconds), screen.timeText.getText().toString());
            assertEquals(View.GONE, screen.closeButton.getVisibility());
            assertTrue(screen.adContainer.getChildAt(3) instanceof NativeAdView);
            // The voice button mutes, so playback started with sound.
            screen.voiceButton.performClick();
            assertEquals(0f, shadowOf(screen.videoView.mediaPlayer).getLeftVolume(), 0);
            // After the full length the close button appears and the end card is child 4.
            idle(seconds * 1000L);
            assertEquals(View.VISIBLE, screen.closeButton.getVisibility());
            View card = screen.adContainer.getChildAt(4);
            // Tapping the card's button reports onClick; replay restarts the video.
            click(card, R.id.tvbtn_sm_play_finish);
            click(card, R.id.replay_sm_play_finish);
            assertTrue(screen.videoView.isPlaying());
            // After the second end the end card's own close is visible, and tapping it finishes
            // the activity.
            idle(seconds * 1000L);
            View close = screen.adContainer.getChildAt(4).findViewById(R.id.iv_close_sm_play_finish);
            assertEquals(View.VISIBLE, close.getVisibility());
            close.performClick();
            assertTrue(screen.isFinishing());
            controller.pause().stop().destroy();
            // onVideoFinish comes once per end; onSettle is reported last, after onClose.
            assertEquals(List.of("onRequest", "onShow", "onVideoFinish", "onClick", "onVideoFinish", "onClose", "onSettle"), events);
        }
        assertEquals(Set.of(8, 5), durations);
    }

    @Test
    public void rewardVideoWithoutBeanOrVideoOrWithPlayerErrorReportsAndCloses() {
        // These activities are built without showVideoAd, so the callback is put on the holder
        // directly.
        VideoCallbackHolder.getInstance().setCallback(record(QqjVideoCallback.class));
        // No intent extras at all: the activity reports an error and closes.
        Robolectric.buildActivity(SmRewardVideoActivity.class).create().destroy();
        SmAdInfoBean bean = new SmAdInfoBean();
        Intent intent = new Intent(activity, SmRewardVideoActivity.class).putExtra("bean", bean);
        // A bean without a video gives the same error code and a close.
        Robolectric.buildActivity(SmRewardVideoActivity.class, intent).create().destroy();
        MediaInfo broken = new MediaInfo(5000, 100);
        // Playback fails 1 s in, after onShow: a different error code follows, then onClose, and
        // the activity finishes.
        broken.scheduleErrorAtOffset(1000, 1, 0);
        bean.ad_video = "http://localhost/broken.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(bean.ad_video), broken);
        var controller = Robolectric.buildActivity(SmRewardVideoActivity.class, intent.putExtra("bean", bean)).setup();
        idle(2000);
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals(List.of("onError:2000007", "onClose", "onError:2000007", "onClose",
                "onShow", "onError:2000008", "onClose"), events);
    }

    @Test
    public void managerAndLoadersReportErrorCodes() throws Exception {
        // An unknown position name fails in findPosition.
        QqjAdSdk.showBannerAd(conf("nowhere"), activity, record(QqjBannerCallback.class));
        // With the my provider gone from the shared map, the banner position fails in
        // findProvider.
        QqjAdManager.getInstance().providers.remove("my");
        QqjAdSdk.showBannerAd(conf("banner"), activity, record(QqjBannerCallback.class));
        // the loaders without the manager's backup: a server error code, then the network down
        AdProvider my = new AdProvider();
        QqjAdItem item = new QqjAdItem();
        item.codeId = "my_banner_1";
        QqjAdConf badKey = conf("banner");
        badKey.appDataMap = new HashMap<>(badKey.appDataMap);
        // Changing r in a copy of the app data makes the server answer with an error code, while
        // other confs keep the original map.
        badKey.appDataMap.put("r", "NO_SUCH_KEY");
        my.loadBanner(item, badKey, activity, record(QqjBannerCallback.class));
        TestEnv.idleUntil(() -> events.size() == 4);
        assertEquals(List.of("onError:2000004", "onError:2000009", "onRequest", "onError:1000004"), events);
        events.clear();
        String server = System.getProperty("qqj.server");
        // Binding port 0 picks a free port; closing the socket at the end of the try leaves
        // nothing listening, so requests there fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("qqj.server", "http://localhost:" + closed.getLocalPort());
        }
        try {
            my.loadNative(item, conf("banner"), activity, record(QqjNativeCallback.class));
            TestEnv.idleUntil(() -> events.size() == 2);
            my.loadSplash(item, conf("banner"), box, activity, record(QqjSplashCallback.class));
            TestEnv.idleUntil(() -> events.size() == 4);
        } finally {
            // Restored in finally so later tests reach the server again.
            System.setProperty("qqj.server", server);
        }
        // no answer is reported on OkHttp's thread (BaseApi), so it may come before onRequest
        assertEquals(Set.of("onRequest", "onError:1000005", "onTimeOver"), Set.copyOf(events));
        events.clear();
        SmAdInfoBean noVideo = new SmAdInfoBean();
        noVideo.template = 7;
        // A template 7 bean without a video reports its error before any idling.
        box.addView(new NativeVideoAd(activity, noVideo, conf("native_video"), record(QqjNativeCallback.class)));
        assertEquals(List.of("onError:2000006"), events);
        events.clear();
        item.codeId = "my_native_9";
        // This id against the native_bad position reports onRequest and then an error.
        my.loadNative(item, conf("native_bad"), activity, record(QqjNativeCallback.class));
        TestEnv.idleUntil(() -> events.size() == 2);
        assertEquals(List.of("onRequest", "onError:2000007"), events);
    }
}
