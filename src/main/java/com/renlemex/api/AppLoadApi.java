/*
 * Describes the app-load call, sending dev, uid and r through BaseApi's default query-string
 * method. None of the Data fields carries JsonKey, so each field name must match its JSON key
 * exactly, snake_case included.
 */
package com.renlemex.api;

public class AppLoadApi extends BaseApi<AppLoadApi.Params, AppLoadApi.Results> {


    @Override
    public String getUrl() {
        return "https://api.service.example/app/load";
    }

    public static class Params extends BaseApi.Params {
        public String dev;
        public String uid;
        public String r;
    }

    public static class Results extends BaseApi.Results {
        public Data data;
    }

    public static class Data {
        public String dev;
        public int home;
        public int backstage;
        /**
         * Switch fields mix int and String types; each is read as declared, so changing a type
         * changes how the reply is bound.
         */
        public int dev_sw;      //设备开关
        public String ad_sw;    //广告开关

        public int ad_read_down;
        public int ad_start_t;//启动广告时间
        public String favor_sw;
        public String favor_tag;
        public String kfqq;     //客服QQ
        public String kfqqq;    //客服QQ群
        public String share_url;//分享app连接
        public int gps_sw;      //地址信息开关
        public int file_sw;     //读文件开关
        public String xy_sw;    //用户协议开关
        public String yszc_url; //隐私政策连接
        public String yhxy_url; //用户协议连接
        public int favor_coin;//收藏金币
        public int reg_coin;//注册金币
        public String h5_base_url;
        public String pay_sw;//支付开关
        public String welf_sw;//福利中心开关
        public int rash;
        public int guess_up;
        public int log_level;


    }
}
