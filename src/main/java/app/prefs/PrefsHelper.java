/*
 * Reads and writes strings in one private SharedPreferences file. A null context makes writes do
 * nothing and reads return null.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(key, value);
                // apply updates the in-memory values at once and writes them to disk in the
                // background, so a later getString sees the new value immediately.
                edit.apply();
            }
        }
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            // Returns null here, not defValue, when there is no context.
            return null;
        }
        return prefs.getString(key, defValue);
    }

    public static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences("com.sm.base", Context.MODE_PRIVATE);
    }
}
