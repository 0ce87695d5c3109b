package ad.loader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.renlemex.ad.QqjAdConf;
import com.renlemex.ad.QqjAdSdk;
import com.renlemex.ad.callback.*;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class MyAdsTest {
    List<String> events = new ArrayList<>();
    List<View> views = new ArrayList<>();
    Activity activity;

    @Before
    public void setUp() {
        TestEnv.setUp();
        assertEquals("ok", TestEnv.initSdk("YOUR_QQJ_KEY"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    <C> C record(Class<C> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (p, m, a) -> {
            if (a != null && a[0] instanceof View) views.add((View) a[0]);
            events.add(m.getName() + (a == null || a[0] instanceof View ? "" : ":" + a[0]));
            return null;
        }));
    }

    QqjAdConf conf(String position) {
        return new QqjAdConf.Builder().setPosition(position).setAppDataMap(QqjAdSdk.getAppData("YOUR_QQJ_KEY")).setWidth(300).build();
    }

    @Test
    public void explore() {
        String base = TestEnv.server.url() + "/files/";
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(base + "video1.mp4"), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(8000, 100));
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(base + "video2.mp4"), new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(5000, 100));
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        for (int i = 0; i < 3; i++) {
            events.clear();
            QqjAdSdk.showNativeAd(conf("native_video"), activity, record(QqjNativeCallback.class));
            TestEnv.idleUntil(() -> events.contains("onLoad"));
            View v = views.get(views.size() - 1);
            container.removeAllViews();
            container.addView(v);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            System.out.println("EVENTS nv " + events + v + " " + dump(v, ""));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
            System.out.println("EVENTS nv4 " + events + " " + dump(v, ""));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
            System.out.println("EVENTS nv9 " + events + " " + dump(v, ""));
        }
        events.clear();
        for (int i = 0; i < 2; i++) {
        QqjAdSdk.showVideoAd(conf("video"), activity, record(QqjVideoCallback.class));
        TestEnv.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        android.content.Intent in = shadowOf(activity).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<com.renlemex.ad.sm.activity.SmRewardVideoActivity> c = Robolectric.buildActivity(com.renlemex.ad.sm.activity.SmRewardVideoActivity.class, in).setup();
        View root = c.get().findViewById(android.R.id.content);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        System.out.println("EVENTS rv " + events + " " + dump(root, ""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        System.out.println("EVENTS rv9 " + events + " " + dump(root, ""));
        c.get().findViewById(com.renlemex.ad.R.id.sm_reward_close_iv).performClick();
        c.pause().stop().destroy();
        System.out.println("EVENTS rvclose " + events + c.get().isFinishing());
        events.clear();
        }
    }

    static String dump(View v, String ind) {
        StringBuilder b = new StringBuilder("\n" + ind + v.getClass().getSimpleName() + (v.getVisibility() == View.VISIBLE ? "" : v.getVisibility() == View.GONE ? " GONE" : " INV")
            + (v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "") + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(dump(((android.view.ViewGroup) v).getChildAt(i), ind + "  "));
        return b.toString();
    }
}
