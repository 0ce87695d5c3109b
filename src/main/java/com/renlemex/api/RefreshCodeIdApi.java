/*
 * Sends an ad id's platform, index, status and backup flag, and reads back an ad_id, ad_platform
 * and status. Every request field carries an explicit JsonKey, so renaming a Java field leaves the
 * wire name unchanged.
 */
package com.renlemex.api;

import app.data.json.annotation.JsonKey;

public class RefreshCodeIdApi extends BaseApi<RefreshCodeIdApi.Params, RefreshCodeIdApi.Results> {

    @Override
    public String getUrl() {
        return "https://ad.service.example/ad/refreshCodeId";
    }

    public static class Params extends BaseApi.Params {
        @JsonKey("ad_id")
        public String adId;

        @JsonKey("ad_platform")
        public String adPlatform;

        @JsonKey("ad_index")
        public String adIndex;

        @JsonKey("status")
        public int status;  // 状态

        @JsonKey("is_backup")
        public int isBackup; // 是否备用平台
    }

    public static class Results extends BaseApi.Results {
        public Data data;
    }

    public static class Data {
        @JsonKey("ad_id")
        public String adId;

        @JsonKey("ad_platform")
        public String adPlatform;

        public int status;
    }
}
