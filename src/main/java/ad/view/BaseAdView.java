/*
 * Abstract FrameLayout base for ad views. Subclasses must supply release(), and dispatchClose
 * forwards a close to the given callback when it is non-null.
 */
package ad.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.renlemex.ad.callback.QqjNativeCallback;

public abstract class BaseAdView extends FrameLayout {

    public BaseAdView(Context context) {
        super(context);
    }

    public abstract void release();

    public void dispatchClose(QqjNativeCallback adCallback){
        if(adCallback != null){
            adCallback.onClose();
        }
    }
}
