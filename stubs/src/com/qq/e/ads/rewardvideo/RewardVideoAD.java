// Stand-in for the Tencent GDT (优量汇) ad SDK com.qq.e, which is not served by a public registry:
// only what this app calls.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.Collections;

public class RewardVideoAD {
    private final String codeId;
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RewardVideoAD(Context context, String codeId, RewardVideoADListener listener) {
        this.codeId = codeId;
        this.listener = listener;
    }

    /** Answers onADLoad then onVideoCached, or onError for an empty code id, posted on the main thread. */
    public void loadAD() {
        if (TextUtils.isEmpty(codeId)) {
            handler.post(() -> listener.onError(new AdError(AdError.NO_CODE_ID, AdError.NO_CODE_ID_MSG)));
            return;
        }
        handler.post(listener::onADLoad);
        handler.post(listener::onVideoCached);
    }

    /** Plays through at once: show, exposure, video complete, reward, close, posted in that order. */
    public void showAD() {
        handler.post(listener::onADShow);
        handler.post(listener::onADExpose);
        handler.post(listener::onVideoComplete);
        // The reward map is always empty here; the real SDK fills it with the reward's transaction
        // id.
        handler.post(() -> listener.onReward(Collections.emptyMap()));
        handler.post(listener::onADClose);
    }
}
