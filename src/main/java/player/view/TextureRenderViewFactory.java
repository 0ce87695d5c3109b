/*
 * Factory for texture-based render views: create() returns a new factory, and each createView call
 * builds a new TextureRenderView.
 */
package player.view;

import android.content.Context;

public class TextureRenderViewFactory extends RenderViewFactory {

    public static TextureRenderViewFactory create() {
        return new TextureRenderViewFactory();
    }

    @Override
    public RenderView createView(Context context) {
        return new TextureRenderView(context);

    }
}
