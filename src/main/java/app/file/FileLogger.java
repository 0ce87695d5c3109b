/*
 * Writes timestamped log lines to a file. The file location is resolved on the first call and kept
 * in logFile. Every later call appends one line by opening, writing and closing the file, so
 * nothing stays open between calls.
 */
package app.file;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends the SDK's log lines to qqj_sdk_log.txt in the app's external files dir (the files dir
 * when there is no external storage).
 */
public class FileLogger {
    /**
     * Null until the first call that finds the Application; shared by all callers.
     */
    public static File logFile;

    /**
     * synchronized, so lines from different threads never interleave and the file is resolved
     * once.
     */
    public static synchronized void log(String msg) {
        try {
            if (logFile == null) {
                // Logger has no Context at hand, so the file is found through the process's
                // Application.
                Context app = (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                // Before the Application exists the line is dropped, and the next call tries
                // again.
                if (app == null) {
                    return;
                }
                File dir = app.getExternalFilesDir(null);
                logFile = new File(dir != null ? dir : app.getFilesDir(), "qqj_sdk_log.txt");
            }
            FileWriter writer = new FileWriter(logFile, true);
            try {
                // Local time to the millisecond, formatted with the US locale so the digits are
                // always ASCII.
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
                writer.write(time + " " + msg + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException | ReflectiveOperationException e) {
            // An I/O or reflection failure loses only this line; the exception is printed, not
            // thrown.
            e.printStackTrace();
        }
    }
}
