// Stand-in for the Tencent GDT (优量汇) ad SDK com.qq.e, which is not served by a public registry:
// only what this app calls.
package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** The view a native ad is bound to; attaching it reports the ad's exposure. */
public class NativeAdContainer extends FrameLayout {
    public NativeAdContainer(Context context) {
        super(context);
    }
}
