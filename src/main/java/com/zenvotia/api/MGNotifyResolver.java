/*
 * Parses a response body into MGNotifyData, reading title, content and uri from result.data only
 * when the inherited isSuccess check passes.
 */
package com.zenvotia.api;

import android.util.Log;

import com.zenvotia.data.MGBaseData;
import com.zenvotia.data.MGNotifyData;

import org.json.JSONObject;

public class MGNotifyResolver extends MGBaseResolver{

	@Override
	public MGBaseData parseData(String httpBody) throws Exception {
		MGNotifyData resultData = new MGNotifyData();
		// A malformed body throws here, before the log line, and the exception leaves parseData.
		JSONObject jsonBody = new JSONObject(httpBody);
        Log.v("resolver", httpBody);
		// 仅在成功时解析内容
		if(isSuccess(jsonBody, resultData)){
			JSONObject result = jsonBody.getJSONObject("result");
			JSONObject all = result.getJSONObject("data");
			
			resultData.mTitle = all.getString("title");
			resultData.mContent = all.getString("content");
			resultData.mUri = all.getString("uri");
		}
		
		return resultData;
	}
}
