/*
 * Holds one QqjVideoCallback in a lazily created shared instance, so the code that sets it and the
 * code that later reads it reach the same callback; each set replaces the previous one.
 */
package app.ad.action;

import com.renlemex.ad.callback.QqjVideoCallback;

/**
 * 保存视频回调
 */

public class VideoCallbackHolder {
    public static VideoCallbackHolder instance;
    public QqjVideoCallback callback;

    public QqjVideoCallback getCallback() {
        return callback;
    }

    public void setCallback(QqjVideoCallback callback) {
        this.callback = callback;
    }

    public static VideoCallbackHolder getInstance() {
        if (instance == null) {
            instance = new VideoCallbackHolder();
        }
        return instance;
    }
}
