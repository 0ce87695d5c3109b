/*
 * Tracks the connection type ("WiFi", "Mobile" or "None") and reports changes to
 * NetworkListenerRegistry. init must run first. It fetches the ConnectivityManager and, on API 21
 * and above, registers the NetworkCallback built in the constructor; below that it registers a
 * NetworkChangeReceiver for connectivity broadcasts. onAvailable sets networkType directly, while
 * onLost hands off to refreshNetworkState, which rechecks after a delay. Both paths share
 * networkType and availableTypes, and every notification is posted through MainThreadExecutor.
 */
package app.network;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;

import app.thread.MainThreadExecutor;

import com.sm.lib.network.NetworkChangeReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 监听网络状态变化，并通知 NetworkListenerRegistry 中的监听者
 */
public class NetworkMonitor {

    public ConnectivityManager connectivityManager;

    /**
     * Held as Object and cast back to ConnectivityManager.NetworkCallback when registered; it
     * stays null below API 21.
     */
    public Object networkCallback;
    public NetworkChangeReceiver receiver;

    /**
     * Compared before each change notification, so a type that has not changed is not reported
     * twice.
     */
    public volatile String networkType = "None";
    /**
     * Types seen since refreshNetworkState last cleared it; an empty list at the delayed check
     * means disconnected.
     */
    public List<String> availableTypes = new CopyOnWriteArrayList<>();

    public static volatile NetworkMonitor instance;

    public static NetworkMonitor getInstance() {
        if (instance == null) {
            synchronized (NetworkMonitor.class) {
                if (instance == null) {
                    instance = new NetworkMonitor();
                }
            }
        }
        return instance;
    }

    public NetworkMonitor() {
        receiver = new NetworkChangeReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    String currentType;
                    // Decides by meteredness, not by transport: a metered Wi-Fi network reports
                    // "Mobile". connectivityManager must already be set by init.
                    if(connectivityManager.isActiveNetworkMetered()){ // 是否基于流量的网络。
                        currentType = "Mobile";
                    } else {
                        currentType = "WiFi";
                    }
                    if (!currentType.equals(networkType)) {
                        networkType = currentType;
                        notifyNetworkChanged(networkType);
                    }
                    if (!availableTypes.contains(currentType)) {
                        availableTypes.add(currentType);
                    }
                }

                @Override
                public void onLost(Network network) {
                    // Losing one network does not tell whether another is still up, so the state
                    // is rebuilt from scratch.
                    refreshNetworkState();
                }
            };
        }
    }

    public void init(Context appContext) {
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager)appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            registerCallback();
        } else {
            appContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * 需要注意的是，在API21才引入的NetworkCallback的Api。
     * 所以如果你的项目的minApi小于21，需要检查是否大于等于21。
     */
    public final void registerCallback() {
        // Does nothing when init has not yet set connectivityManager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && connectivityManager != null) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            // A network is reported only if it offers internet access and uses Wi-Fi or cellular
            // transport.
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI); // Indicates this network uses a Wi-Fi transport, or WiFiAware transport
            builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR); // Indicates this network uses a Cellular transport.
            final NetworkRequest request = builder.build();
            // 向系统注册网络连接状态的监听，系统就会在网络连接状态发生变化时会回调我们。
            connectivityManager.registerNetworkCallback(request, (ConnectivityManager.NetworkCallback) networkCallback);
        }
    }

    /**
     * 获取当前网络类型："WiFi"、"Mobile"、"Other"，无可用网络时为"None"
     */
    public String detectNetworkType(Context ctx) {
        // Reads the active network at call time and leaves networkType and availableTypes
        // untouched.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (connectivityManager != null) {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo(); // 获取有效可用网络
            if (info != null && info.isAvailable()) {
                int netType = info.getType();
                switch (netType) {
                    case ConnectivityManager.TYPE_WIFI:
                        return "WiFi";
                    case ConnectivityManager.TYPE_MOBILE:
                        return "Mobile";
                    default:
                        return "Other";
                }
            }
        }
        return "None";
    }

    public final void refreshNetworkState() {
        // Clearing before the delay lets an onAvailable that arrives within the 1.5 seconds refill
        // the list, so a switch from Wi-Fi to mobile ends as a change to "Mobile" rather than a
        // disconnect.
        availableTypes.clear();
        // 延迟1.5秒后重新检查当前网络状态
        MainThreadExecutor.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo(); // 获取有效可用网络
                if (info != null && info.isAvailable()) {
                    // Any active network other than Wi-Fi counts as "Mobile" here, whereas
                    // detectNetworkType returns "Other".
                    String currentType = info.getType() == ConnectivityManager.TYPE_WIFI ? "WiFi" : "Mobile";
                    if (!currentType.equals(networkType)) {
                        networkType = currentType;
                        notifyNetworkChanged(networkType);
                    }
                    if (!availableTypes.contains(currentType)) {
                        availableTypes.add(currentType);
                    }
                }
                // This also runs when networkType is already "None", so each lost event with
                // nothing active sends another disconnect.
                if (availableTypes.size() == 0) {
                    networkType = "None";
                    notifyNetworkDisconnected();
                }
            }
        }, 1500);
    }

    /**
     * Posts to MainThreadExecutor, so listeners run there rather than on the thread that noticed
     * the change.
     */
    public static void notifyNetworkDisconnected() {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                NetworkListenerRegistry.getInstance().notifyDisconnected();
            }
        });
    }

    public static void notifyNetworkChanged(final String type) {
        MainThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                NetworkListenerRegistry.getInstance().notifyTypeChanged(type);
            }
        });
    }

    /**
     * @return 网络是否是WiFi
     */
    public boolean isWifi(Context context) {
        // Goes through the singleton, so it uses that instance's ConnectivityManager even when
        // called on another instance.
        String status = NetworkMonitor.getInstance().detectNetworkType(context);
        if ("WiFi".equals(status)) {
            return true;
        }
        return false;
    }

}
