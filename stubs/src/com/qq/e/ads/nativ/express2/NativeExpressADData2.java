// Stand-in for the Tencent GDT (优量汇) ad SDK com.qq.e, which is not served by a public registry:
// only what this app calls.
package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** A placeholder picture ad: its view is a grey box reading "广告 codeId". */
public class NativeExpressADData2 {
    private TextView view;
    private AdEventListener listener;
    private final int width;

    NativeExpressADData2(Context context, String codeId, int width) {
        this.width = width;
        // The view's size is never set from width, so it takes whatever layout params its parent
        // gives it.
        view = new TextView(context);
        view.setText("广告 " + codeId);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.LTGRAY);
        // Tapping reports the click, attaching reports the exposure.
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick();
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onExposed();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public String getECPMLevel() {
        // Always empty here, since the placeholder carries no price level.
        return "";
    }

    /** Not a video ad. */
    public int getVideoDuration() {
        return 0;
    }

    public View getAdView() {
        return view;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    /** Not a video ad, so the listener is never called. */
    public void setMediaListener(MediaEventListener listener) {
    }

    /** Answers onRenderSuccess, or onRenderFail for a width of 0, posted on the main thread. */
    public void render() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null && width == 0) {
                listener.onRenderFail();
            } else if (listener != null) {
                listener.onRenderSuccess();
            }
        });
    }

    /** Stops all further callbacks. */
    public void destroy() {
        listener = null;
    }
}
