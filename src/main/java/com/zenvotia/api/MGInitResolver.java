/*
 * Parses the init/sync response: server time and ttid are required, and the share, version and
 * update fields are optional.
 */
package com.zenvotia.api;

import com.zenvotia.data.MGBaseData;
import com.zenvotia.data.MGInitData;

import org.json.JSONObject;

public class MGInitResolver extends MGBaseResolver {
    @Override
    public MGBaseData parseData(String str) throws Exception{
        MGInitData data = new MGInitData();
        JSONObject object = new JSONObject(str);
        if (isSuccess(object, data)){
            JSONObject result = object.getJSONObject("result");
            // system_ts arrives as a string; Long.valueOf throws NumberFormatException if it is
            // not numeric.
            data.mServerTime = Long.valueOf(result.getString("system_ts"));
            data.mTTid = result.getString("ttid");
            data.mShareContent = result.optString("share");
            data.mShareImage = result.optString("share_album");
            data.mVersion = result.optString("version");
            data.mUpdateUrl = result.optString("update_url");
        }
        return data;
    }
}
