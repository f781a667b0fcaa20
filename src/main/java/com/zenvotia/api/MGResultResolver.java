/*
 * Parses the body only so the inherited isSuccess can fill the MGResultData; its boolean result is
 * not used.
 */
package com.zenvotia.api;

import com.zenvotia.data.MGBaseData;
import com.zenvotia.data.MGResultData;

import org.json.JSONObject;

public class MGResultResolver extends MGBaseResolver{

	@Override
	public MGBaseData parseData(String httpBody) throws Exception {
		MGBaseData resultData = new MGResultData();
		JSONObject jsonBody = new JSONObject(httpBody);
		isSuccess(jsonBody, resultData);
		return resultData;
	}
}
