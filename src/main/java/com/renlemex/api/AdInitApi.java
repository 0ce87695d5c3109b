/*
 * Holds the request and response shapes for the ad init endpoint, whose transport, query building
 * and parsing come from BaseApi. The request carries one key field, and the reply's data gives a
 * token plus platform and ad-position lists, with JsonKey mapping the snake_case JSON names onto
 * these fields.
 */
package com.renlemex.api;

import app.data.json.annotation.JsonKey;

import java.util.ArrayList;
import java.util.List;

public class AdInitApi extends BaseApi<AdInitApi.Params, AdInitApi.Results> {

    @Override
    public String getUrl() {
        return "https://ad.service.example/ad/init";
    }

    public static class Params extends BaseApi.Params {

        public String key; // 密钥

    }

    public static class Results extends BaseApi.Results {
        public Data data;
    }

    public static class Data {
        public String token;

        @JsonKey("ad_platform")
        public List<AdPlatform> adPlatformList = new ArrayList<>();

        @JsonKey("ad_ids")
        public List<AdPosition> adPositionList = new ArrayList<>();

    }

    public static class AdPlatform {
        public String id; // 广告位id
        public String pl; // 平台标识
    }

    public static class AdPosition {
        public String name; // 位置标识
        public int type; // 广告类型
        @JsonKey("ad_index")
        public int adIndex; // 广告实例
        public String pl; // 主平台标识
        public String val; // 广告id
        public String pl2; // 备用平台标识
        public String val2; // 备用平台广告id
    }
}
