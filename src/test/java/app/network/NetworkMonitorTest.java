/*
 * Tests network change reporting. After SDK init, registered callbacks on ConnectivityManager turn
 * network events into type-change and disconnect notices for the listeners in
 * NetworkListenerRegistry, and a QqjWebViewActivity that is open shows them as toasts. The tests
 * fire those callbacks by hand through the connectivity shadow, setting the active network first
 * so the type read afterwards is the new one. They also cover ScreenUtil.getNetworkType's mapping
 * and the registry keeping one screen per activity class. setUp clears the registry singleton so
 * listeners from another test are gone.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Looper;

import com.renlemex.sdk.QqjSdk;
import com.renlemex.sdk.webview.QqjWebViewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import app.ads.ScreenUtil;
import testing.TestEnv;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    Application app;
    /**
     * Used to set the active network and to reach the callbacks registered on the connectivity
     * manager.
     */
    ShadowConnectivityManager shadowCm;

    @Before
    public void setUp() {
        TestEnv.setUp();
        NetworkListenerRegistry.instance = null;
        app = RuntimeEnvironment.getApplication();
        shadowCm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    static NetworkInfo info(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    /** Tells the callbacks NetworkMonitor registered that a network came up. */
    void available(Network network, int type) {
        // Set before onAvailable so that the type read while handling the event is the new
        // network's.
        shadowCm.setActiveNetworkInfo(info(type));
        for (ConnectivityManager.NetworkCallback cb : shadowCm.getNetworkCallbacks()) {
            cb.onAvailable(network);
        }
        // Runs what the callbacks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void lost(Network network, NetworkInfo stillActive) {
        shadowCm.setActiveNetworkInfo(stillActive);
        for (ConnectivityManager.NetworkCallback cb : shadowCm.getNetworkCallbacks()) {
            cb.onLost(network);
        }
        // Moves the clock 1600 ms rather than only idling, so work posted with a delay of up to
        // that long also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    @Test
    public void sdkInitStartsMonitorAndTaskPageToastsChanges() {
        assertEquals("ok", TestEnv.initSdk("YOUR_QQJ_KEY"));
        List<String> heard = new ArrayList<>();
        NetworkListenerRegistry.getInstance().register(new NetworkListener() {
            @Override
            public void onNetworkDisconnected() {
                heard.add("lost");
                NetworkListenerRegistry.getInstance().unregister(this); // the page, after it, still hears
            }

            @Override
            public void onNetworkChanged(String type) {
                heard.add(type);
            }
        });
        AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Starts the task page, which is then built from the intent it started.
        QqjSdk.openTaskList(game, null);
        ActivityController<QqjWebViewActivity> page =
                Robolectric.buildActivity(QqjWebViewActivity.class, shadowOf(game).getNextStartedActivity()).setup();

        Network wifi = ShadowNetwork.newInstance(1);
        Network mobile = ShadowNetwork.newInstance(2);
        available(wifi, ConnectivityManager.TYPE_WIFI);
        // A wifi connection raises no toast; a mobile one does.
        assertNull(ShadowToast.getTextOfLatestToast());
        available(mobile, ConnectivityManager.TYPE_MOBILE);
        assertEquals("当前为移动网络", ShadowToast.getTextOfLatestToast());
        // losing one network while another is still up is no disconnection
        lost(mobile, info(ConnectivityManager.TYPE_WIFI));
        // With no active network left, losing wifi counts as a disconnection.
        lost(wifi, null);
        assertEquals("网络已断开", ShadowToast.getTextOfLatestToast());
        // Losing mobile while wifi stays up is reported as a change back to WiFi, and only the
        // final loss is reported as lost.
        assertEquals(List.of("WiFi", "Mobile", "WiFi", "lost"), heard);
        page.destroy();
    }

    @Test
    public void detectsNetworkType() {
        shadowCm.setActiveNetworkInfo(info(ConnectivityManager.TYPE_WIFI));
        // Wifi maps to "WiFi", mobile to "Mobile", any other connected type to "Other", and no
        // active network to "None".
        assertEquals("WiFi", ScreenUtil.getNetworkType(app));
        shadowCm.setActiveNetworkInfo(info(ConnectivityManager.TYPE_MOBILE));
        assertEquals("Mobile", ScreenUtil.getNetworkType(app));
        shadowCm.setActiveNetworkInfo(info(ConnectivityManager.TYPE_ETHERNET));
        assertEquals("Other", ScreenUtil.getNetworkType(app));
        shadowCm.setActiveNetworkInfo(null);
        assertEquals("None", ScreenUtil.getNetworkType(app));
    }

    @Test
    public void secondScreenOfAClassReplacesTheFirst() {
        ActivityController<QqjWebViewActivity> first = Robolectric.buildActivity(QqjWebViewActivity.class).setup();
        ActivityController<QqjWebViewActivity> second = Robolectric.buildActivity(QqjWebViewActivity.class).setup();
        // Only the second screen is registered; the first, of the same class, was replaced.
        assertEquals(List.of(second.get()), NetworkListenerRegistry.getInstance().listeners);
        NetworkListenerRegistry.getInstance().notifyTypeChanged("Mobile");
        // One notice gives exactly one toast, from the one registered screen.
        assertEquals(1, ShadowToast.shownToastCount());
        second.destroy();
        first.destroy();
    }
}
