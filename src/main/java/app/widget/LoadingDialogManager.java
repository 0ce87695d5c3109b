/*
 * Keeps at most one blocking progress dialog on screen. show closes the current dialog before
 * opening a new one, and dismiss closes it and forgets it. The shared instance holds the dialog
 * between the two calls.
 */
package app.widget;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 加载中对话框，同一时间只显示一个
 */
public class LoadingDialogManager {

    public static volatile LoadingDialogManager instance;

    /**
     * The dialog on screen, or null; it keeps its activity until dismiss runs.
     */
    public ProgressDialog dialog;

    public static LoadingDialogManager getInstance() {
        if (instance == null) {
            synchronized (LoadingDialogManager.class) {
                if (instance == null) {
                    instance = new LoadingDialogManager();
                }
            }
        }
        return instance;
    }

    public void show(Activity activity, String msg) {
        dismiss();
        dialog = new ProgressDialog(activity);
        dialog.setMessage(msg);
        // Not cancelable, so the back key does not close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Cleared even when the dialog was no longer showing, so the next show starts fresh.
            dialog = null;
        }
    }
}
