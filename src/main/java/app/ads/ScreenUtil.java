/*
 * Reads device and network facts: addresses, WiFi names and hardware address, phone identifiers,
 * memory and screen size. Each method asks the system on every call and keeps no state.
 * getWifiInfo is the one shared step: the WiFi methods all start from it and treat its null as not
 * connected.
 */
package app.ads;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.network.NetworkMonitor;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 设备信息：系统不给或拒绝时返回 ""
 */
public class ScreenUtil {

    /**
     * Receives the OAID; requestOaid calls it on the caller's thread before returning.
     */
    public interface OaidCallback {
        void onOaid(String id);
    }

    /**
     * No OAID provider is bundled, so the answer is always "", given at once.
     */
    public static void requestOaid(Context context, OaidCallback callback) {
        callback.onOaid("");
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback (WiFi or mobile data).
     */
    public static String getIp(Context context) {
        // Interfaces are checked in the order the system lists them and the first match is
        // returned, so with WiFi and mobile data both up, either address can come back; IPv6
        // addresses are skipped.
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            return "";
        }
        return "";
    }

    /**
     * The address the WiFi network gave this device; "" when not on WiFi.
     */
    public static String getLocalIp(Context context) {
        WifiInfo info = getWifiInfo(context);
        if (info == null || info.getIpAddress() == 0) {
            return "";
        }
        int ip = info.getIpAddress();
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
    }

    /**
     * The device's WiFi hardware address (wlan0); newer systems hide it.
     */
    public static String getMac(Context context) {
        try {
            NetworkInterface ni = NetworkInterface.getByName("wlan0");
            byte[] bytes = ni == null ? null : ni.getHardwareAddress();
            if (bytes == null || bytes.length == 0) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            // %02x prints a negative byte as its unsigned value, so every byte gives two hex
            // digits and a colon, and the last colon is cut below. Example: bytes 0x0a and 0xff
            // give "0a:ff:", returned as "0a:ff".
            for (byte b : bytes) {
                builder.append(String.format("%02x:", b));
            }
            return builder.substring(0, builder.length() - 1);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The BSSID (router MAC) of the connected WiFi.
     */
    public static String getWifiMac(Context context) {
        WifiInfo info = getWifiInfo(context);
        String bssid = info == null ? null : info.getBSSID();
        return bssid == null ? "" : bssid;
    }

    /**
     * The SSID of the connected WiFi, without quotes.
     */
    public static String getWifi(Context context) {
        WifiInfo info = getWifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
            return "";
        }
        // The system reports the SSID in double quotes, and every quote character is removed.
        return ssid.replace("\"", "");
    }

    /**
     * "WiFi", "Mobile", "Other" or "None", as NetworkMonitor reads it.
     */
    public static String getNetworkType(Context context) {
        return NetworkMonitor.getInstance().detectNetworkType(context);
    }

    /**
     * 总内存，字节
     */
    public static long getTotalRam(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // From Android 8.0 (O) the IMEI has its own call; before that getDeviceId gives it. A
            // null answer becomes "".
            String imei = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            // Without READ_PHONE_STATE, and for every ordinary app from Android 10 on.
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (SecurityException e) {
            // Without READ_PHONE_STATE, and for every ordinary app from Android 10 on.
            return "";
        }
    }

    public static String getAndroidId(Context context) {
        // ANDROID_ID needs no permission; null becomes "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Both sizes are in pixels from the current resources, so they follow the current orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Takes the WiFi service from the application context. Returns null when there is no service
     * or the call is refused, and every caller here handles that null.
     */
    public static WifiInfo getWifiInfo(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wm == null ? null : wm.getConnectionInfo();
        } catch (SecurityException e) {
            return null;
        }
    }
}
