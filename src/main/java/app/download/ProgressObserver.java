/*
 * Callbacks for a download that finished or failed, identified by its URL.
 */
package app.download;

public interface ProgressObserver {
    void onFailed(String url);

    void onComplete(String url, String path, String mimeType);
}
