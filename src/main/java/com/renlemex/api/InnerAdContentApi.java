/*
 * Fetches the content of one in-house ad slot named by position, ad_id and ad_platform, and
 * returns it as SmAdInfoBean. Some fields are renamed to camelCase through JsonKey while others
 * keep their snake_case JSON names, so each field must match its key exactly as written.
 */
package com.renlemex.api;

import app.data.json.annotation.JsonKey;

import java.io.Serializable;

public class InnerAdContentApi extends BaseApi<InnerAdContentApi.Params, InnerAdContentApi.Results> {

    @Override
    public String getUrl() {
        return "https://ad.service.example/ad/getInAdContent";
    }

    public static class Params extends BaseApi.Params {

        public String position; // 位置标识
        public String ad_id; // 广告位id
        public String ad_platform;
    }

    public static class Results extends BaseApi.Results {
        public SmAdInfoBean data;
    }

    /**
     * Serializable, so the parsed ad can be put into Intent or Bundle extras as a whole.
     */
    public static class SmAdInfoBean implements Serializable {

        @JsonKey("package_name")
        public String packageName;
        public String app_name;
        public String app_icon;
        public int type; // 广告类型
        public int template; // 展示模板
        public int id;
        public String token; // 广告唯一标识

        @JsonKey("advertiser_id")
        public String advertiserId;
        @JsonKey("content_id")
        public String contentId;
        @JsonKey("plan_id")
        public String planId; // 计划id

        @JsonKey("ad_title")
        public String adTitle;
        public String ad_desc;
        public String ad_img;
        public String ad_video;
        public String ad_btn_name;
        public String ad_btn_color;
        public String jump_url;
        public String jump_type;
        public String play_type;
        /**
         * Read as an int; no unit is stated.
         */
        public int close_time;
        public int close_type;

        /**
         * Defaults to false; Gson sets it only when the JSON has a key named exactly isXXgone.
         */
        public boolean isXXgone = false;
    }
}
