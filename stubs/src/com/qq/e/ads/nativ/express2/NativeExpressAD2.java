// Stand-in for the Tencent GDT (优量汇) ad SDK com.qq.e, which is not served by a public registry:
// only what this app calls.
package com.qq.e.ads.nativ.express2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.Collections;
import java.util.List;

public class NativeExpressAD2 {
    private final Context context;
    private final String codeId;
    private final AdLoadListener listener;
    private int width;

    public NativeExpressAD2(Context context, String codeId, AdLoadListener listener) {
        this.context = context;
        this.codeId = codeId;
        this.listener = listener;
    }

    /** The placeholder view keeps its own size; a width of 0 leaves it nothing to render into. */
    public void setAdSize(int width, int height) {
        // The height is ignored; only the width is passed on to the ad data.
        this.width = width;
    }

    public void setVideoOption2(VideoOption2 option) {
    }

    /** Answers one placeholder ad whatever the count asked, posted on the main thread. */
    public void loadAd(int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(codeId)) {
                listener.onNoAD(new AdError(AdError.NO_CODE_ID, AdError.NO_CODE_ID_MSG));
            } else {
                listener.onLoadSuccess(Collections.singletonList(new NativeExpressADData2(context, codeId, width)));
            }
        });
    }

    public interface AdLoadListener {
        void onLoadSuccess(List<NativeExpressADData2> ads);

        void onNoAD(AdError error);
    }
}
