// Stand-in for the Tencent GDT (优量汇) ad SDK com.qq.e, which is not served by a public registry:
// only what this app calls.
package com.qq.e.ads.splash;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    static final long COUNTDOWN_MILLIS = 3000;

    private final Context context;
    private final String codeId;
    private final SplashADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * fetchDelay is ignored: the placeholder is posted at once, with no fetch timeout.
     */
    public SplashAD(Context context, String codeId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.codeId = codeId;
        this.listener = listener;
    }

    /**
     * Posted on the main thread: adds a grey placeholder reading "广告 codeId" to the container
     * (tapping it reports the click), reports loaded (with the end of its countdown), present and
     * exposure, and is dismissed when the countdown ends. An empty code id answers onNoAD.
     */
    public void fetchAndShowIn(final ViewGroup container) {
        handler.post(() -> {
            if (TextUtils.isEmpty(codeId)) {
                listener.onNoAD(new AdError(AdError.NO_CODE_ID, AdError.NO_CODE_ID_MSG));
                return;
            }
            TextView view = new TextView(context);
            view.setText("广告 " + codeId);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.LTGRAY);
            view.setOnClickListener(v -> listener.onADClicked());
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listener.onADLoaded(SystemClock.elapsedRealtime() + COUNTDOWN_MILLIS);
            listener.onADPresent();
            listener.onADExposure();
            // onADTick is never called here, unlike the real countdown, which reports the time
            // left as it runs.
            handler.postDelayed(listener::onADDismissed, COUNTDOWN_MILLIS);
        });
    }
}
