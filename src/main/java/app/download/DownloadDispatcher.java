/*
 * Passes download results to every ProgressObserver in the shared observers list, which callers
 * fill directly. Null entries are skipped. The size is read once before each loop, so an observer
 * added during a notification is not called for it.
 */
package app.download;

import java.util.ArrayList;
import java.util.List;

public class DownloadDispatcher {

    /**
     * A single shared instance, created on first use with double-checked locking.
     */
    public static volatile DownloadDispatcher instance;

    public List<ProgressObserver> observers = new ArrayList<>();

    public static DownloadDispatcher getInstance() {
        if (instance == null) {
            synchronized (DownloadDispatcher.class) {
                if (instance == null) {
                    instance = new DownloadDispatcher();
                }
            }
        }
        return instance;
    }

    public void notifyComplete(String url, String path, String mimeType) {
        int size = observers.size();
        for (int i = 0; i < size; i++) {
            ProgressObserver observer = observers.get(i);
            if (observer != null) {
                observer.onComplete(url, path, mimeType);
            }
        }
    }

    public void notifyFailed(String url) {
        int size = observers.size();
        for (int i = 0; i < size; i++) {
            ProgressObserver observer = observers.get(i);
            if (observer != null) {
                observer.onFailed(url);
            }
        }
    }
}
