/*
 * TextureView-based render view. Its size is computed by an AspectMeasurer. When the texture first
 * becomes available, it is wrapped in a Surface and passed to the listener. The texture is kept
 * across detach because onSurfaceTextureDestroyed returns false, and release() frees both the
 * texture and the Surface.
 */
package player.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import app.sdk.ad.ui.player.core.SurfaceListener;

public class TextureRenderView extends TextureView implements RenderView, TextureView.SurfaceTextureListener {

    public AspectMeasurer measurer = new AspectMeasurer();
    public SurfaceListener surfaceListener;
    public Surface surface;
    public SurfaceTexture surfaceTexture;

    public TextureRenderView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    /**
     * The listener must be set before the texture first becomes available. Otherwise the Surface
     * is never reported, because later availability events reuse the saved texture without
     * notifying.
     */
    @Override
    public void setSurfaceListener(SurfaceListener listener) {
        this.surfaceListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] spec = measurer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(spec[0], spec[1]);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // On later availability, such as after the view is reattached, the saved texture is put
        // back so the existing Surface keeps working.
        if (surfaceTexture != null) {
            setSurfaceTexture(surfaceTexture);
        } else {
            surfaceTexture = surface;
            this.surface = new Surface(surface);
            if (surfaceListener != null) {
                surfaceListener.onSurfaceAvailable(this.surface);
            }
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the texture, leaving it to this class's
        // release().
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void setScaleType(int scaleType) {
        measurer.setScaleType(scaleType);
        requestLayout();
    }

    @Override
    public void setVideoRotation(int degree) {
        measurer.setRotation(degree);
        // The view itself is rotated as well. The measurer swaps the specs so the rotated content
        // still fits.
        setRotation(degree);
    }

    @Override
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Zero or negative sizes are ignored, and the measurer keeps its previous size.
        if (videoWidth > 0 && videoHeight > 0) {
            measurer.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    @Override
    public void release() {
        if (surface != null) {
            surface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
