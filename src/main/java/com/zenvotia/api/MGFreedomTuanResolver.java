/*
 * Parses free-tuan pages for the initial, more, my and my-more requests. On success it copies the
 * paging fields from result, then one MGFreedomItemData per pageList entry.
 */
package com.zenvotia.api;

import com.zenvotia.data.MGBaseData;
import com.zenvotia.data.MGFreedomData;

import org.json.JSONArray;
import org.json.JSONObject;

public class MGFreedomTuanResolver extends MGBaseResolver {
    @Override
    public MGBaseData parseData(String str) throws Exception {
        MGFreedomData data = new MGFreedomData();
        JSONObject jObj = new JSONObject(str);
        // On a non-success status the data keeps only mCode and mMsg, and mListData stays empty.
        if (isSuccess(jObj, data)) {
            JSONObject result = jObj.optJSONObject("result");
            data.mLastTweetId = result.optString("lastTweetId");
            data.mStatus = result.optString("status");
            data.mSortType = result.optString("category");
            data.mRootCategory = result.optString("rootCategory");
            data.mBook = result.optString("book");
            JSONArray array = result.optJSONArray("pageList");
            // Every item field is read with opt*, so missing keys do not throw; endTime is read as
            // a long and isFreePost as an int.
            for (int i = 0; i < array.length(); i++) {
                JSONObject objItem = array.getJSONObject(i);
                MGFreedomData.MGFreedomItemData itemData = new MGFreedomData.MGFreedomItemData();
                itemData.mId = objItem.optString("id");
                itemData.mPicUrl = objItem.optString("picUrl");
                itemData.mDiscount = objItem.optString("discount");
                itemData.mOldPrice = objItem.optString("oldPrice");
                // The server key is "newPrice", while the field is named mNowPrice.
                itemData.mNowPrice = objItem.optString("newPrice");
                itemData.mEndTime = objItem.optLong("endTime");
                itemData.mJoinPerson = objItem.optString("cUsers");
                itemData.mSummary = objItem.optString("title");
                itemData.mIsFreePost = objItem.optInt("isFreePost");
                itemData.mBuyUrl = objItem.optString("itemUrl");
                data.mListData.add(itemData);
            }
        }
        return data;
    }
}
