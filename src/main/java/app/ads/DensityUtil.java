/*
 * Converts dp sizes to pixels, and to text sizes that ignore the font-scale setting.
 */
package app.ads;

import android.content.Context;

public class DensityUtil {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 is 28.0, cast to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    /**
     * A size in dp as a value for TextView.setTextSize (sp): the text keeps that dp size whatever
     * the user's font scale.
     */
    public static float toTextSize(Context context, float dp) {
        return dp / context.getResources().getConfiguration().fontScale;
    }
}
