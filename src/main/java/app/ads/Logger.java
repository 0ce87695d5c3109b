/*
 * Sends debug messages to logcat and to FileLogger, but only while the static enabled flag is
 * true, and that flag starts out false. The other methods just route to log.
 */
package app.ads;

import android.util.Log;

import app.file.FileLogger;

public class Logger {
    public static boolean enabled = false;

    public static void log(String msg) {
        if (enabled) {
            Log.d("ACME_AD_LOG", msg);
            FileLogger.log(msg);
        }
    }

    public static void log(String msg, Exception e) {
        log(msg + ": " + Log.getStackTraceString(e));
    }

    public static void debug(String msg) {
        log(msg);
    }

    public static void error(String msg, Exception e) {
        log(msg, e);
    }
}
