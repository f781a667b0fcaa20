/*
 * Holds a list of goods items, created empty in the constructor, and a first-id string.
 */
package com.zenvotia.data;

import java.util.ArrayList;

public class MGGoodsData extends MGBaseData{
	public ArrayList<MGGoodsItemData> mListData;
	public String mFirstId;
	
	public MGGoodsData(){
		mListData = new ArrayList<MGGoodsData.MGGoodsItemData>();
	}
	
	/**
	 * Not Serializable, unlike MGFreedomItemData, so it can't go into an intent as a Serializable
	 * extra.
	 */
	public static class MGGoodsItemData{
		public String mId;
		public String mSummary;
		public String mStart;
		public String mLast;
		public String mImgUrl;
		public String mName;
		public String mNowPrice;
		public String mOriginalPrice;
		public String mVid;
		public String mUrl;
		public int mIsOver;
		public String mTotal;
		public String mSname;
		public String mCouponCode;
	}
}
