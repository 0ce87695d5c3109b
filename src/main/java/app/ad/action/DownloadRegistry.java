/*
 * A single lazily created list of APK target paths that are currently downloading; AdClickHandler
 * checks it before each download.
 */
package app.ad.action;

import java.util.ArrayList;

public class DownloadRegistry {
    public static DownloadRegistry instance;
    public ArrayList<String> downloadPaths = new ArrayList<>();

    public static DownloadRegistry getInstance() {
        if (instance == null) {
            instance = new DownloadRegistry();
        }
        return instance;
    }

    public ArrayList<String> getDownloadPaths() {
        return downloadPaths;
    }
}
