/*
 * Base for response parsers. isSuccess copies status.code and status.msg into the data even on
 * failure and throws if "status" is missing.
 */
package com.zenvotia.api;

import com.zenvotia.api.MGApiConst.ServerCode;
import com.zenvotia.data.MGBaseData;

import org.json.JSONObject;

public abstract class MGBaseResolver {
    public abstract MGBaseData parseData(String data) throws Exception;

    protected boolean isSuccess(JSONObject jObj, MGBaseData data) throws Exception {
        JSONObject jo = jObj.getJSONObject("status");
        data.mCode = jo.getString("code");
        data.mMsg = jo.getString("msg");
        return data.mCode.equals(ServerCode.SUCC);
    }
    
}
