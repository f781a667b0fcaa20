/*
 * Parses a goods-detail response. Every field is read with a strict getter, so any missing key
 * throws, and MGApi.reqData reports the whole response as MSG_ERR.
 */
package com.zenvotia.api;

import com.zenvotia.data.MGBaseData;
import com.zenvotia.data.MGGoodDetailData;

import org.json.JSONObject;

public class MGGoodDetailResolver extends MGBaseResolver{
    @Override
    public MGBaseData parseData(String data) throws Exception{
        MGGoodDetailData detailData = new MGGoodDetailData();
        JSONObject jObj = new JSONObject(data);
        if (isSuccess(jObj, detailData)) {
            JSONObject result = jObj.getJSONObject("result");
            detailData.mId = result.getString("bid");
            detailData.mName = result.getString("bname");
            detailData.mSummary = result.getString("bintion");
            detailData.mSname = result.getString("sname");
            detailData.mVid = result.getString("vid");
            detailData.mUrl = result.getString("burl");
            detailData.mOldPrice = result.getString("bprice");
            detailData.mJoinPersons = result.getString("baototal");
            detailData.mNowPrice = result.getString("bnowprice");
            detailData.mStart = result.getString("bstart");
            detailData.mEnd =result.getString("blast");
            detailData.mImg = result.getString("zimg");
            detailData.mBigImg = result.getString("bigimg");
            detailData.mDetail = result.getString("itemdetail");
            // isOver4Buyer must be numeric, since getInt throws otherwise.
            detailData.mIsOver = result.getInt("isOver4Buyer");
            detailData.mGuid = result.getString("guide");
            // Unlike the goods list, coupon_code is required here.
            detailData.mCoupon = result.getString("coupon_code");
        }
        return detailData;
        }
   

}
