// Stand-in for the Tencent GDT (优量汇) ad SDK com.qq.e, which is not served by a public registry:
// only what this app calls.
package com.qq.e.comm.util;

public class AdError {
    /** Answered by every load whose code id is empty. */
    public static final int NO_CODE_ID = 1;
    public static final String NO_CODE_ID_MSG = "没有广告位 id";

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
