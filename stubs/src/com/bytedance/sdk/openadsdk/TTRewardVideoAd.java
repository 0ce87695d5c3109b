// Stand-in for the Pangle (穿山甲) ad SDK com.bytedance.sdk.openadsdk, which is not served by a public
// registry: only what this app calls.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.Map;

public class TTRewardVideoAd {
    private final Map<String, Object> mediaExtra;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(String codeId) {
        mediaExtra = TTAdNative.mediaExtra(codeId);
    }

    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtra;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The placeholder downloads no app, so the listener is never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /** Plays through at once: show, video complete, reward verify, close, posted in that order. */
    public void showRewardVideoAd(Activity activity, TTAdConstant.RitScenes scenes, String scene) {
        // The activity and both scene arguments are ignored, and no video is shown.
        final RewardAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        TTAdNative.post(l::onAdShow, 0);
        TTAdNative.post(l::onVideoComplete, 0);
        // The reward here is fixed at an amount of 1 named 奖励 and is always verified; the real SDK
        // reports the reward configured for the placement.
        TTAdNative.post(() -> l.onRewardVerify(true, 1, "奖励", 0, ""), 0);
        TTAdNative.post(l::onAdClose, 0);
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }
}
