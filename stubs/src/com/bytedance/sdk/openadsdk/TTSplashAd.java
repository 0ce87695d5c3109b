// Stand-in for the Pangle (穿山甲) ad SDK com.bytedance.sdk.openadsdk, which is not served by a public
// registry: only what this app calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

import java.util.Map;

public class TTSplashAd {
    /**
     * The splash always runs a fixed three seconds and has no skip control, so onAdSkip is never
     * called, unlike the real splash, whose skip button reports it.
     */
    static final long COUNTDOWN_MILLIS = 3000;

    private Map<String, Object> mediaExtra;
    private View view;
    private AdInteractionListener listener;
    private boolean shown;

    TTSplashAd(Context context, String codeId) {
        mediaExtra = TTAdNative.mediaExtra(codeId);
        view = TTAdNative.placeholder(context, codeId, v -> {
            if (listener != null) {
                listener.onAdClicked(v, TTAdNative.INTERACTION_TYPE);
            }
        }, () -> {
            // Shown once when first attached; the countdown then ends it with onAdTimeOver.
            if (shown) {
                return;
            }
            shown = true;
            if (listener != null) {
                listener.onAdShow(view, TTAdNative.INTERACTION_TYPE);
            }
            TTAdNative.post(() -> {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }, COUNTDOWN_MILLIS);
        });
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtra;
    }

    public int getInteractionType() {
        return TTAdNative.INTERACTION_TYPE;
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    /** The placeholder downloads no app, so the listener is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
