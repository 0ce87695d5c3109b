/*
 * Sets the fullscreen window flag on an activity; it keeps no state and returns nothing.
 */
package ext.ui;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityHelper {

    /**
     * 全屏：隐藏状态栏。Call it before super.onCreate.
     */
    public static void prepare(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
