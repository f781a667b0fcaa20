/*
 * Parses a goods-list response into MGGoodsData: firstId plus one MGGoodsItemData per element of
 * result.tuan, which MGGoodsAdapter later shows. Item fields use strict getters, so one incomplete
 * item makes the whole parse throw, and MGApi.reqData sends MSG_ERR.
 */
package com.zenvotia.api;

import com.zenvotia.data.MGBaseData;
import com.zenvotia.data.MGGoodsData;

import org.json.JSONArray;
import org.json.JSONObject;

public class MGGoodsResolver extends MGBaseResolver {
    @Override
    public MGBaseData parseData(String data) throws Exception {
        MGGoodsData goodData = new MGGoodsData();
        JSONObject jObj = new JSONObject(data);
        if (isSuccess(jObj, goodData)) {
            JSONObject result = jObj.getJSONObject("result");
            // A missing "tuan" array or "firstId" throws before any item is read.
            JSONArray array = result.getJSONArray("tuan");
            goodData.mFirstId = result.getString("firstId");
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemObj = array.getJSONObject(i);
                MGGoodsData.MGGoodsItemData itemData = new MGGoodsData.MGGoodsItemData();
                itemData.mId = itemObj.getString("bid");
                itemData.mSummary = itemObj.getString("bintion");
                itemData.mName = itemObj.getString("bname");
                itemData.mUrl = itemObj.getString("burl");
                // The adapter later parses bprice and bnowprice as floats, so they must be numeric
                // for rows to render.
                itemData.mOriginalPrice = itemObj.getString("bprice");
                itemData.mTotal = itemObj.getString("baototal");
                itemData.mNowPrice = itemObj.getString("bnowprice");
                itemData.mStart = itemObj.getString("bstart");
                itemData.mLast = itemObj.getString("blast");
                itemData.mImgUrl = itemObj.getString("zimg");
                itemData.mSname = itemObj.getString("sname");
                itemData.mVid = itemObj.getString("vid");
                // The only optional item field: its absence does not abort the parse.
                itemData.mCouponCode = itemObj.optString("coupon_code");
                itemData.mIsOver = itemObj.getInt("isOver4Buyer");
                goodData.mListData.add(itemData);
            }
        }
        return goodData;
    }
}
