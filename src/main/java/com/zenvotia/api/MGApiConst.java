/*
 * Shared constants for MGApi and its callers. The MSG_ values are Handler message codes that also
 * choose the endpoint and resolver, and MSG_ERR and MSG_SERVER_ERR mark local and server-reported
 * failures. The endpoint strings are built by appending paths to BASE_URL. ServerCode holds the
 * status codes that resolvers compare against.
 */
package com.zenvotia.api;

public class MGApiConst {
    public static final int MSG_LOGIN = 0x01;
    public static final int MSG_REGISTER = 0x02;
    public static final int MSG_TAOBAO_GOOD_LIST = 0x03;
    public static final int MSG_PAIPAI_GOOD_LIST = 0x08;
    public static final int MSG_DETAIL = 0x04;
    public static final int MSG_GET_COUPON = 0x05;
    public static final int MSG_CHANGE_PASSWORD = 0x06;
    public static final int MSG_LOGIN_OUT = 0x07;
    public static final int MSG_INIT = 0x38;
    public static final int MSG_NOTIFY = 0x37;
    public static final int MSG_INIT_FREEDOM = 0x12;
    public static final int MSG_FREEDOM_CATE = 0x14;
    public static final int MSG_MORE_FREEDOM = 0x13;
    public static final int MSG_FREEDOM_TUAN_GET_COUPON = 0x15;
    public static final int MSG_MY_FREE_TUAN = 0x50;
    public static final int MSG_MY_FREE_TUAN_MORE = 0x51;
    /**
     * Codes in this file must stay distinct, since handlers switch on them; note they are not in
     * numeric order.
     */
    public static final int MSG_MAP = 0x10;
    public static final int MSG_MAP_CORNER = 0x11;
    public static final int MSG_PROTOCOL = 0x40;
    public static final int MSG_ERR = 0x100;
    public static final int MSG_SERVER_ERR = 0x41;
    /**
     * The bundle key under which reqBitmap stores the requested URL.
     */
    public static final String KEY_MAP_URL = "url";
    public static final  String BASE_URL = "https://www.tuan.example/api_atmgj_v220_";
    public static final String LOGIN = BASE_URL + "sign/login";
    public static final String QQ_LOGIN = BASE_URL + "sign/qqlogin";
    public static final String TAO_BAO_LOGIN = BASE_URL + "sign/tblogin";
    public static final String SINA_LOGIN = BASE_URL + "sign/sinalogin";
    public static final String SIGNUP = BASE_URL + "sign/signup";
    public static final String GOOD_LIST = BASE_URL + "tuan/tuan";
    public static final String GOOD_DETAIL = BASE_URL + "tuan/detail";
    public static final String GET_COUPON = BASE_URL + "tuan/getcoupon";
    public static final String CHANGE_PASSWORD = BASE_URL + "user/setpassword";
    public static final String FREE_TUAN = BASE_URL + "tuan/freetuan";
    public static final String FREE_TUAN_MORE = BASE_URL + "tuan/freetuanmore";
    public static final String FREE_TUAN_CATE = BASE_URL + "tuan/freetuancate";
    public static final String FREE_TUAN_GET_COUPON = BASE_URL + "tuan/getfreetuancoupon";
    public static final String FREE_TUAN_MY = BASE_URL + "tuan/freetuanme";
    public static final String INIT = BASE_URL + "init/sync";
    public static final String NOTIFY = BASE_URL + "notify/index";
    public static class ServerCode{
        /**
         * MGBaseResolver.isSuccess and MGApi.reqData compare the response status code to this
         * value by string equality.
         */
        public static  String SUCC = "1001";
        public static  String SIGN_TIMEOUT = "1022";
        public static  String ADD_ATTENTION_ALREADY = "1032";
        public static  String RM_ATTENTION_ALREADY = "1033";
    }
}
