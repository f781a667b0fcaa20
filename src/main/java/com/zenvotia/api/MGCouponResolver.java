/*
 * Parses a coupon response, reading an optional coupon code and the "bol" flag from result only
 * when the status matches SUCC.
 */
package com.zenvotia.api;

import com.zenvotia.data.MGBaseData;
import com.zenvotia.data.MGCouponData;

import org.json.JSONObject;

public class MGCouponResolver extends MGBaseResolver {
    @Override
    public MGBaseData parseData(String str) throws Exception {
        MGCouponData data = new MGCouponData();
        JSONObject jObj = new JSONObject(str);
        if (isSuccess(jObj, data)) {
            JSONObject result = jObj.getJSONObject("result");
            data.mCouponCode = result.optString("coupon_code");
            data.mFlag = result.optBoolean("bol");
        }
        return data;
    }

}
