/*
 * Callback a render view uses to pass the player the Surface to draw on.
 */
package app.sdk.ad.ui.player.core;

import android.view.Surface;

/**
 * Told by a RenderView when the Surface the player draws on can be used.
 */
public interface SurfaceListener {

    void onSurfaceAvailable(Surface surface);
}
