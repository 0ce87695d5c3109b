/*
 * Starts a rewarded video by sending type and num; the reply's data holds only st, the same field
 * name that EndIncentiveVideoApi.Params sends.
 */
package com.renlemex.api;

/**
 * 开始激励视频
 */
public class StartIncentiveVideoApi extends BaseApi<StartIncentiveVideoApi.Params, StartIncentiveVideoApi.Results>{

    @Override
    public String getUrl() {
        return "https://api.service.example/common/sIncentiveVideo";
    }

    public static class Results extends BaseApi.Results {
        public Data data;
    }

    public static class Data {
        public String st;
    }

    public static class Params extends BaseApi.Params {
        public int type;
        public int num;
    }
}
