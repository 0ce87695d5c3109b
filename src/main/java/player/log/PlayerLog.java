/*
 * Debug logging under the "DKPlayer" tag, switched on from the player config's debug flag when the
 * class loads.
 */
package player.log;

import android.util.Log;

import app.sdk.ad.ui.player.core.PlayerConfig;

public final class PlayerLog {

    public static boolean enabled = false;

    static {
        enabled = PlayerConfig.getInstance().debug;
    }

    public static void log(String message) {
        if (enabled) Log.d("DKPlayer", message);
    }

}
