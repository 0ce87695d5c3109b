/*
 * Describes the guest registration call: only dev and r are sent, with no uid, and the reply's
 * data is a profile shaped like the login reply's but declared as its own class.
 */
package com.renlemex.api;

public class GuestRegApi extends BaseApi<GuestRegApi.Params, GuestRegApi.Results> {

    @Override
    public String getUrl() {
        return "https://user.service.example/muser/guestReg";
    }

    public static class Params extends BaseApi.Params {
        public String dev;
        public String r;
    }

    public static class Results extends BaseApi.Results {
        public Data data;
    }

    public static class Data {

        /**
         * Read as a String, as in the login reply.
         */
        public String uid;

        public int sex;
        public int score;
        public int attribution;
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
