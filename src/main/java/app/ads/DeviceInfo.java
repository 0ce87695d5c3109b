/*
 * Collects app and device details and turns them into URL query strings for requests. A shared
 * instance caches most values in its fields after the first successful lookup, mostly through
 * ScreenUtil. buildUrl joins an app-key part, the device fields from buildDeviceQuery, and
 * optional extra pairs from a JSONObject and a map. Every segment after the first starts with "&",
 * so the pieces can simply be concatenated after the leading "?".
 */
package app.ads;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import app.util.UrlCodec;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class DeviceInfo {
    public String networkType;
    public String wifiMac;
    public String mac;
    public String ip;
    public String localIp;
    public String oaid;
    public String ram;

    /**
     * Created lazily with double-checked locking; volatile lets other threads see the fully built
     * object.
     */
    public volatile static DeviceInfo instance;

    public static DeviceInfo getInstance() {
        if (instance == null) {
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    public final String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label.toString();
    }

    public final String getAppVersion(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public final String getIp(Context context) {
        // An empty cached value counts as missing, so a lookup that once gave "" or null is
        // retried on the next call. A null result is stored as "", so callers never receive null.
        if (TextUtils.isEmpty(ip)) {
            ip = ScreenUtil.getIp(context);
        }
        if (ip == null) {
            ip = "";
        }
        return ip;
    }

    public final String getRam(Context context) {
        if (ram == null) {
            long ramSize = ScreenUtil.getTotalRam(context);
            // Integer division truncates to whole GiB before one is added. So 3.7 GiB gives "4GB",
            // and exactly 4 GiB (4294967296 bytes) gives "5GB".
            ram = (ramSize / 1024 / 1024 / 1024 + 1) + "GB";
        }
        return ram;
    }

    public final String getMac(Context context) {
        if (TextUtils.isEmpty(mac)) {
            mac = ScreenUtil.getMac(context);
        }
        if (mac == null) {
            mac = "";
        }
        return mac;
    }

    public final String getLocalIp(Context context) {
        if (TextUtils.isEmpty(localIp)) {
            localIp = ScreenUtil.getLocalIp(context);
        }
        if (localIp == null) {
            localIp = "";
        }
        return localIp;
    }

    public final String getWifiMac(Context context) {
        // Only null counts as missing here. An empty string from ScreenUtil is therefore cached
        // for good, while a null result is looked up again on the next call.
        if (wifiMac == null) {
            wifiMac = ScreenUtil.getWifiMac(context);
        }
        return wifiMac;
    }

    public final String getNetworkType(Context context) {
        if (networkType == null) {
            networkType = ScreenUtil.getNetworkType(context);
        }
        return networkType;
    }

    public final String getOaid(Context context) {
        if (TextUtils.isEmpty(oaid)) {
            // If the callback runs before requestOaid returns, the new id is returned at once.
            // Otherwise this call returns "" and a later call sees the stored id. While the field
            // stays empty, every call requests the id again.
            ScreenUtil.requestOaid(context, new ScreenUtil.OaidCallback() {
                @Override
                public void onOaid(String id) {
                    oaid = id;
                }
            });
        }
        if (oaid == null) {
            oaid = "";
        }
        return oaid;
    }

    public final String getPackageName(Context context) {
        return context.getPackageName();
    }

    public final String buildDeviceQuery(Context context) {
        // Returns null for a null context. Otherwise every pair starts with "&", so the result can
        // follow the app-key part built in buildUrl.
        if (context == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("&package_name=").append(encode(getPackageName(context)));
        builder.append("&app_name=").append(encode(getAppName(context)));
        builder.append("&app_version=").append(encode(getAppVersion(context)));
        // The fixed version, the os value and the numeric fields are appended without encoding.
        builder.append("&sdk_version=").append("0.5.0");
        builder.append("&imei=").append(encode(ScreenUtil.getImei(context)));
        builder.append("&imsi=").append(encode(ScreenUtil.getImsi(context)));
        builder.append("&android_id=").append(encode(ScreenUtil.getAndroidId(context)));
        builder.append("&oaid=").append(encode(getOaid(context)));
        builder.append("&serial=").append(encode(Build.SERIAL));
        builder.append("&mac=").append(encode(getMac(context)));
        builder.append("&dev_vender=").append(encode(Build.MANUFACTURER));
        builder.append("&dev_type=").append(encode(Build.MODEL));
        builder.append("&ram=").append(encode(getRam(context)));
        builder.append("&screen_width=").append(ScreenUtil.getScreenWidth(context));
        builder.append("&screen_height=").append(ScreenUtil.getScreenHeight(context));
        builder.append("&os=").append(1);
        builder.append("&os_version=").append(Build.VERSION.SDK_INT);
        builder.append("&network_type=").append(encode(getNetworkType(context)));
        builder.append("&wifi=").append(encode(ScreenUtil.getWifi(context)));
        builder.append("&wifi_mac=").append(encode(getWifiMac(context)));
        builder.append("&local_ip=").append(encode(getLocalIp(context)));
        builder.append("&ip=").append(encode(getIp(context)));
        builder.append("&time=").append(System.currentTimeMillis());

        return builder.toString();
    }

    /**
     * A query value, URL-encoded so that spaces, "&", "+" and non-ASCII text arrive as given.
     */
    private static String encode(Object value) {
        // String.valueOf turns null into the text "null", so a missing value is sent as that word
        // rather than left empty.
        return UrlCodec.encodeValue(String.valueOf(value));
    }

    public String buildUrl(String appKey, JSONObject ext, HashMap<String, String> params, Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("?");
        // A null key adds nothing, which leaves "?" followed directly by "&package_name=...". A
        // key matching either pattern sends the pair "__DEBUGSRV__=1" in place of "app_key".
        // Neither form of the key is URL-encoded.
        if (appKey != null) {
            if (appKey.contains(".26.") || appKey.endsWith(".1000001")) {
                builder.append("__DEBUGSRV__=1");
            } else {
                builder.append("app_key=").append(appKey);
            }
        }
        builder.append(buildDeviceQuery(context));
        if (ext != null) {
            String extStr = jsonToQuery(ext);
            if (extStr != null) {
                builder.append(extStr);
            }
        }
        if (params != null) {
            String paramStr = mapToQuery(params);
            if (paramStr != null) {
                builder.append(paramStr);
            }
        }
        return builder.toString();
    }

    public final String jsonToQuery(JSONObject ext) {
        if (ext != null) {
            StringBuilder builder = new StringBuilder();
            // Keys are appended as given and only the values are encoded. A nested object or array
            // is sent as its JSON text.
            for (Iterator<String> iterator = ext.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                Object value = ext.opt(key);
                builder.append("&").append(key).append("=").append(encode(value));
            }
            return builder.toString();
        }
        return null;
    }

    public final String mapToQuery(HashMap<String, String> params) {
        if (params != null) {
            StringBuilder builder = new StringBuilder();
            // HashMap iteration order is unspecified, so the order of these pairs can differ
            // between runs. A null value is sent as "null".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                builder.append("&").append(key).append("=").append(encode(value));
            }
            return builder.toString();
        }
        return null;
    }
}
