// Stand-in for the Tencent GDT (优量汇) ad SDK com.qq.e, which is not served by a public registry:
// only what this app calls.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import java.util.Collections;

public class NativeUnifiedAD {
    private final String codeId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String codeId, NativeADUnifiedListener listener) {
        this.codeId = codeId;
        this.listener = listener;
    }

    /** The placeholder ad has no video, so this changes nothing. */
    public void setVideoADContainerRender(int render) {
    }

    /** Answers one placeholder ad whatever the count asked, posted on the main thread. */
    public void loadData(int count) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(codeId)) {
                listener.onNoAD(new AdError(AdError.NO_CODE_ID, AdError.NO_CODE_ID_MSG));
            } else {
                listener.onADLoaded(Collections.singletonList(new NativeUnifiedADData(codeId)));
            }
        });
    }
}
