// Stand-in for the Tencent GDT (优量汇) ad SDK com.qq.e, which is not served by a public registry:
// only what this app calls.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> ads);

    void onNoAD(AdError error);
}
