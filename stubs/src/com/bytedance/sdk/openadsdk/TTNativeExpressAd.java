// Stand-in for the Pangle (穿山甲) ad SDK com.bytedance.sdk.openadsdk, which is not served by a public
// registry: only what this app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.Map;

public class TTNativeExpressAd {
    private Map<String, Object> mediaExtra;
    private View view;
    private ExpressAdInteractionListener listener;
    /** The placeholder has no dislike menu: what the user picks there is told through this. */
    public TTAdDislike.DislikeInteractionCallback dislikeCallback;

    TTNativeExpressAd(Context context, String codeId) {
        mediaExtra = TTAdNative.mediaExtra(codeId);
        view = TTAdNative.placeholder(context, codeId, v -> {
            if (listener != null) {
                listener.onAdClicked(v, TTAdNative.INTERACTION_TYPE);
            }
        }, () -> {
            if (listener != null) {
                listener.onAdShow(view, TTAdNative.INTERACTION_TYPE);
            }
        });
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtra;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        dislikeCallback = callback;
    }

    /** Answers onRenderSuccess with the placeholder view, posted on the main thread. */
    public void render() {
        TTAdNative.post(() -> {
            if (listener != null) {
                listener.onRenderSuccess(view, 0, 0);
            }
        }, 0);
    }

    /** Stops all further callbacks. */
    public void destroy() {
        listener = null;
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
