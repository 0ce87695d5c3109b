/*
 * Contract for a video render surface: it takes the video size, scale mode and rotation, reports
 * its surface to a listener, and exposes its view.
 */
package player.view;

import android.view.View;

import app.sdk.ad.ui.player.core.SurfaceListener;

public interface RenderView {

    void setVideoSize(int videoWidth, int videoHeight);

    void setScaleType(int scaleType);

    void setVideoRotation(int degree);

    void setSurfaceListener(SurfaceListener listener);

    void release();

    View getView();

}
