/*
 * Describes the guest login call: dev, uid and r are sent through BaseApi's default query-string
 * method, and the reply's data profile binds each field by its exact JSON name since none carries
 * JsonKey.
 */
package com.renlemex.api;

public class GuestLoginApi extends BaseApi<GuestLoginApi.Params, GuestLoginApi.Results> {

    @Override
    public String getUrl() {
        return "https://user.service.example/muser/guestLogin";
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

        public String uid;

        public int sex;
        public int score;
        public int attribution;
        /**
         * An int here, while money and the time fields are read as Strings.
         */
        public int phone;
        public int type;
        public String avatar;
        public String dev;
        public String city;
        public String login_time;
        public String country;
        public String money;
        public String nick_name;
        public String prov;
        public String reg_time;
        public String tags;
    }
}
