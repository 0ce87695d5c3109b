/*
 * Abstract factory through which a render view is created for a context.
 */
package player.view;

import android.content.Context;

public abstract class RenderViewFactory {

    public  abstract RenderView createView(Context context);
}
