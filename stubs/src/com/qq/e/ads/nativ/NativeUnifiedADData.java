// Stand-in for the Tencent GDT (优量汇) ad SDK com.qq.e, which is not served by a public registry:
// only what this app calls.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.List;

/** A placeholder web ad (not an app ad) with no image; its title and description come from the code id. */
public class NativeUnifiedADData {
    private final String codeId;
    private NativeADEventListener listener;

    NativeUnifiedADData(String codeId) {
        this.codeId = codeId;
    }

    public String getTitle() {
        return "广告 " + codeId;
    }

    public String getDesc() {
        return "广告位 " + codeId + " 的占位广告";
    }

    public String getImgUrl() {
        return null;
    }

    public boolean isAppAd() {
        return false;
    }

    public int getAppStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    /** Attaching the container reports the exposure; tapping a clickable view reports the click. */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickableViews, List<View> customClickableViews) {
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (listener != null) {
                    listener.onADExposed();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        // Only clickableViews get click handlers; customClickableViews and logoParams are ignored,
        // and no ad logo is added to the container as the real SDK does.
        for (View view : clickableViews) {
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onADClicked();
                }
            });
        }
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    /** Stops all further callbacks. */
    public void destroy() {
        listener = null;
    }
}
