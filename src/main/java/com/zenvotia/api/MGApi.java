/*
 * Issues network requests on fresh background threads and reports results to a caller's Handler.
 * An ApiParam bundles the handler, a message code, request parameters and a URL. The message code
 * picks both the endpoint, in factoryUrl, and the JSON resolver, in factoryResolver. reqData
 * fetches and parses text into an MGBaseData. reqBitmap checks the SD cache before the network and
 * writes network results back to the cache. Both deliver a Message whose what field is the
 * caller's code or an error code, so results are handled on the handler's thread.
 */
package com.zenvotia.api;

import static com.zenvotia.api.MGApiConst.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenvotia.app.MGConst;
import com.zenvotia.data.MGBaseData;
import com.zenvotia.utils.MGFileCacheManager;
import com.zenvotia.utils.MGUtils;

import java.util.Map;

public class MGApi {
    private static MGApi mApi;
    private Context mCtx;
    private MGFileCacheManager mFileManager;
    private MGUtils mUtils;
    /**
     * Lazily creates one shared instance; only the context given on the first call is used to
     * build it.
     */
    public static MGApi instance(Context ctx){
        if (null == mApi){
            mApi = new MGApi(ctx);
        }
        return mApi;
    }
    private MGApi(Context ctx){
        this.mUtils = MGUtils.instance(ctx);
        this.mFileManager = mUtils.getFileCacheManager();
    }
    /**
     * Holds one request: mMsg is both the Message.what sent back on success and the key for URL
     * and resolver selection.
     */
    public static class ApiParam{
        public Handler mHandler;
        public int mMsg;
        public Map<String, String> mMap;
        public String mUrl;
        public static ApiParam makeParam(Handler handle, int msg){
            return makeParam(handle, msg, null);
        }
        /**
         * The URL comes from factoryUrl, so it is null for codes it does not list, such as
         * MSG_LOGIN_OUT or MSG_MAP.
         */
        public static ApiParam makeParam(Handler handle, int msg, Map<String, String> map){
            ApiParam param = new ApiParam();
            param.mMsg = msg;
            param.mHandler = handle;
            param.mUrl = factoryUrl(msg);
            param.mMap = map;
            return param;
        }
        /**
         * Used for requests with an explicit URL, such as bitmap fetches; mMap stays null.
         */
        public static ApiParam makeParam(Handler handle,String url, int msg){
            ApiParam param = new ApiParam();
            param.mHandler = handle;
            param.mUrl = url;
            param.mMsg = msg;
            return param;
        }
        /**
         * Several codes share one endpoint: both goods-list codes map to GOOD_LIST, and both "my
         * free tuan" codes map to FREE_TUAN_MY.
         */
        private static String factoryUrl(int msg){
            String url = null;
            switch (msg) {
            case MSG_LOGIN:
                url = LOGIN;
                break;
            case MSG_REGISTER:
                url = SIGNUP;
                break;
            case MSG_TAOBAO_GOOD_LIST:
                url = GOOD_LIST;
                break;
            case MSG_DETAIL:
                url = GOOD_DETAIL;
                break;
            case MSG_GET_COUPON:
                url = GET_COUPON;
                break;
            case MSG_FREEDOM_TUAN_GET_COUPON:
                url = FREE_TUAN_GET_COUPON;
                break;
            case MSG_CHANGE_PASSWORD:
                url = CHANGE_PASSWORD;
                break;
            case MSG_MY_FREE_TUAN_MORE:
            case MSG_MY_FREE_TUAN:
                url = FREE_TUAN_MY;
                break;
            case MSG_PAIPAI_GOOD_LIST:
                url = GOOD_LIST;
                break;
            case MSG_INIT:
                url = INIT;
                break;
            case MSG_INIT_FREEDOM:
                url = FREE_TUAN;
                break;
            case MSG_MORE_FREEDOM:
                url = FREE_TUAN_MORE;
                break;
            case MSG_FREEDOM_CATE:
                url = FREE_TUAN_CATE;
                break;
            case MSG_NOTIFY:
                url = NOTIFY;
                break;
            default:
                break;
            }
            return url;
    
        }
    }
    /**
     * Cache first, then the network, then a JPEG write back to the SD cache; a failed write is
     * only printed and the bitmap is still delivered.
     */
    public void reqBitmap(final ApiParam param){
        new Thread(){
            public void run(){
                //1.get from cache
                Bitmap map = mFileManager.getBitmapFromSD(mCtx, MGConst.PICTURE_OTHER_DIR, param.mUrl);
                if (null == map){                    
                    //2. get from network
                    map = mUtils.getNetwork().getBitmap(param.mUrl, 1);    
                    //3.write to sd
                    try {
                        mFileManager.writeBitmapToSD(mCtx, MGConst.PICTURE_OTHER_DIR, param.mUrl, map, Bitmap.CompressFormat.JPEG);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }                    
                }
                // The URL goes in the bundle under KEY_MAP_URL so a handler serving several image
                // requests can match each bitmap to its request. obj holds whatever the lookups
                // returned.
                Message msg = param.mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString(KEY_MAP_URL, param.mUrl);
                msg.setData(bundle);
                msg.obj = map;
                msg.what = param.mMsg;
                param.mHandler.sendMessage(msg);
            }
        }.start();
    }
    public void reqData(final ApiParam param){
        new Thread(){
            public void run(){
                 String str = getData(param.mUrl, param.mMap);
                 // Any failure inside the try becomes MSG_ERR, including a failed parse, a null
                 // resolver for an unmapped code, or a null body from getData.
                 MGBaseResolver resolver = factoryResolver(param.mMsg);
                 try {
                    MGBaseData baseData = resolver.parseData(str);
                    Message msg = param.mHandler.obtainMessage();
                    msg.obj = baseData;
                    // obj carries the parsed data in both branches, so on MSG_SERVER_ERR the
                    // handler can still read mCode and mMsg.
                    if (baseData.mCode.equals(ServerCode.SUCC)){
                       msg.what = param.mMsg; 
                    }else{
                        msg.what = MSG_SERVER_ERR;
                    }
                    param.mHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    param.mHandler.sendEmptyMessage(MSG_ERR);
                }
            }
        }.start();
    }
    /**
     * A new resolver is built per request. Codes not listed return null, which reqData turns into
     * MSG_ERR.
     */
    private MGBaseResolver factoryResolver(int msg){
        MGBaseResolver resolver = null;
        switch (msg) {
        case MSG_LOGIN:
        case MSG_REGISTER:
            resolver = new MGLoginResolver();
            break;
        case MSG_TAOBAO_GOOD_LIST:
        case MSG_PAIPAI_GOOD_LIST:
            resolver = new MGGoodsResolver();
            break;
        case MSG_DETAIL:
            resolver = new MGGoodDetailResolver();
            break;
        case MSG_GET_COUPON:
        case MSG_FREEDOM_TUAN_GET_COUPON:
            resolver = new MGCouponResolver();
            break;
        case MSG_CHANGE_PASSWORD:
            resolver = new MGResultResolver();
            break;
        case MSG_FREEDOM_CATE:
            resolver = new MGCategoryResolver();
            break;
        case MSG_INIT_FREEDOM:
        case MSG_MORE_FREEDOM:
        case MSG_MY_FREE_TUAN:
        case MSG_MY_FREE_TUAN_MORE:
            resolver = new MGFreedomTuanResolver();
            break;
        case MSG_NOTIFY:
            resolver = new MGNotifyResolver();
            break;
        case MSG_INIT:
            resolver = new MGInitResolver();
            break;
        default:
            break;
        }
        return resolver;
    }
    /**
     * Expects ret[0] to be the HTTP status and ret[1] the body; any status other than "200" yields
     * null.
     */
    private String getData(String url, Map<String, String> par) {
        String[] ret = mUtils.getNetwork().getData(url, par);
        if (null != ret && ret.length > 0) {
            if ("200".equals(ret[0])) {
                String data = ret[1];
                if (null != data) {
                    return data;
                }
            }
        }
        return null;
    }
    
}
