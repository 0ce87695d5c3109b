/*
 * Ends a rewarded-video session: the request sends st, type and num through BaseApi, and the
 * reply's data holds coin, money, cd and the user's totals, with u_coin and u_money mapped by
 * JsonKey.
 */
package com.renlemex.api;

import app.data.json.annotation.JsonKey;

/**
 * 结束激励视频
 */
public class EndIncentiveVideoApi extends BaseApi<EndIncentiveVideoApi.Params, EndIncentiveVideoApi.Results>{

    @Override
    public String getUrl() {
        return "https://api.service.example/common/eIncentiveVideo";
    }

    public static class Results extends BaseApi.Results {
        public Data data;
    }

    public static class Data {
        public int coin;
        public int money;
        public int cd;
        @JsonKey("u_coin")
        public int userCoin;
        @JsonKey("u_money")
        public float userMoney;
    }

    public static class Params extends BaseApi.Params {
        public String st;
        public int type;
        public int num;
    }
}
