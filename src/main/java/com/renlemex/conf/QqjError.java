/*
 * Holds the SDK's numeric error codes and, for each one, a user-facing message constant. A code
 * and a message that share a suffix go together. Codes in the 1000000 range cover parameters,
 * initialization, requests, network and guest accounts, and codes in the 2000000 range cover ad
 * loading and video playback.
 */
package com.renlemex.conf;

public class QqjError {

    /**
     * There is no lookup table from code to message, so callers must pass the matching CODE_ and
     * MSG_ pair themselves, and a new error needs both constants added.
     */
    public static final int CODE_PARAM_EMPTY = 1000000;
    public static final int CODE_INIT_FAIL = 1000001;
    public static final int CODE_CONF_NULL = 1000002;
    public static final int CODE_KEY_NOT_FOUND = 1000003;
    public static final int CODE_HTTP_REQUEST_ERROR = 1000004;
    public static final int CODE_NETWORK_ERROR = 1000005;
    public static final int CODE_DATA_NOF_FOUND = 1000006;
    public static final int CODE_GUEST_REG_FAIL = 1000007;
    public static final int CODE_GUEST_LOGIN_FAIL = 1000008;

    /**
     * The ad series starts at 2000001, while the general series starts at 1000000.
     */
    public static final int CODE_AD_SDK_INIT_FAIL = 2000001;
    public static final int CODE_AD_OBJ_ERROR = 2000002;
    public static final int CODE_AD_LOAD_TIMEOUT = 2000003;
    public static final int CODE_AD_NOT_FOUND = 2000004;
    public static final int CODE_VIDEO_ERROR = 2000005;
    public static final int CODE_VIDEO_URL_NULL_ERROR = 2000006;
    public static final int CODE_NO_FOUND_TYPE_ERROR = 2000007;
    public static final int CODE_VIDEO_LOAD_FAIL_ERROR = 2000008;
    public static final int CODE_AD_CLASS_NOT_FOUND = 2000009;

    /**
     * Messages are Chinese text meant to be shown as they are, and each one ends with a tilde.
     */
    public static final String MSG_PARAM_EMPTY = "缺少必要参数~";
    public static final String MSG_INIT_FAIL = "SDK 初始化失败~";
    public static final String MSG_CONF_NULL = "广告请求参数不能为空~";
    public static final String MSG_KEY_NOT_FOUND = "找不到对应的 Key ~";
    public static final String MSG_HTTP_REQUEST_ERROR = "数据请求失败~";
    public static final String MSG_NETWORK_ERROR = "网络异常~";
    public static final String MSG_DATA_NOF_FOUND = "请求到的数据为空~";
    public static final String MSG_GUEST_REG_FAIL = "游客注册失败~";
    public static final String MSG_GUEST_LOGIN_FAIL = "游客登录失败~";

    public static final String MSG_AD_SDK_INIT_FAIL = "广告 SDK 初始化失败~";
    public static final String MSG_AD_OBJ_ERROR = "广告对象异常~";
    public static final String MSG_AD_LOAD_TIMEOUT = "广告加载请求超时了~";
    public static final String MSG_AD_NOT_FOUND = "找不到对应广告~";
    public static final String MSG_VIDEO_ERROR = "视频播放失败~";
    public static final String MSG_VIDEO_URL_NULL_ERROR = "视频地址为空~";
    public static final String MSG_NO_FOUND_TYPE_ERROR = "找不到该广告模板~";
    public static final String MSG_VIDEO_LOAD_FAIL_ERROR = "视频加载失败~";
    public static final String MSG_AD_CLASS_NOT_FOUND = "找不到对应广告媒体~";

}
