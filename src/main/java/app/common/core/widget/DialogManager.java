/*
 * Shows a confirmation dialog with confirm and cancel buttons and reports the user's answer to a
 * DialogCallback. The one shared instance holds no state, so each show builds a new dialog. A
 * button press calls its own method and closes the dialog without going through the cancel
 * listener, so one user action reaches the callback once.
 */
package app.common.core.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 确认对话框
 */
public class DialogManager {
    /**
     * Created when the class loads; it holds no state.
     */
    public static DialogManager instance = new DialogManager();

    public interface DialogCallback {
        void onConfirm();

        void onCancel();
    }

    public static DialogManager getInstance() {
        return instance;
    }

    /**
     * Dismissing the dialog without a button (back key, outside tap) counts as cancel.
     */
    public void show(Activity activity, String title, String msg, String ok, String cancel, final DialogCallback callback) {
        // With no activity, or one that is finishing, nothing is shown and the callback is never
        // called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // callback is dereferenced only here, in the negative button and in the
                        // cancel listener, so it must be non-null by the time the user answers.
                        callback.onConfirm();
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.onCancel();
                    }
                })
                .show();
    }
}
