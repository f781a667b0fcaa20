/*
 * Parses login and register responses into MGUserData, with the return type narrowed from
 * MGBaseData.
 */
package com.zenvotia.api;

import com.zenvotia.data.MGUserData;

import org.json.JSONObject;

public class MGLoginResolver extends MGBaseResolver {

    @Override
    public MGUserData parseData(String str) throws Exception {
        MGUserData userData = new MGUserData();
        JSONObject o = new JSONObject(str);
        if (isSuccess(o, userData)) {
            // sign, avatar, uname and uid are required and throw if absent; sid and sex are
            // guarded by has().
            JSONObject data = o.getJSONObject("result");
            userData.mSignInfo = data.getString("sign");
            JSONObject u = data.getJSONObject("user");
            userData.mAvatarUrl = u.getString("avatar");
            if (u.has("sid")) {
                userData.mSid = u.getString("sid");
            }
            userData.mName = u.getString("uname");
            if (u.has("sex")) {
                // sex must be numeric, since getInt throws otherwise; when absent, mSex keeps its
                // default value.
                userData.mSex = u.getInt("sex");
            }
            userData.mUid = u.getString("uid");
        }
        return userData;
    }

}
