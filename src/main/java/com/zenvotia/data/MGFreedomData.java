/*
 * Holds one list of items, which starts empty, plus category, sort and other strings from the
 * response.
 */
package com.zenvotia.data;

import java.io.Serializable;
import java.util.ArrayList;

public class MGFreedomData extends MGBaseData{
	public ArrayList<MGFreedomItemData> mListData;
	public String mRootCategory;
	public String mCategory;
	public String mSortType;
	
	public String mLastTweetId;
	public String mBook;
	public String mStatus;
	
	public MGFreedomData(){
		mListData = new ArrayList<MGFreedomData.MGFreedomItemData>();
	}

	/**
	 * Serializable so MGActManager.toFreeTuan can pass an item as an intent extra; its fields are
	 * all strings and primitives.
	 */
	public static class MGFreedomItemData implements Serializable{
		public String mDiscount; // 折扣数
		public String mJoinPerson; // 已购买人数
		public String mNowPrice; // 现价
		public String mOldPrice; // 原价
		public String mCoupon; // 优惠码
		public String mPicUrl; // 列表图片
		public long mEndTime; // 团购结束时间
		public String mSummary;
		public String mId;
		public String mBuyUrl; // 购买跳转url
		public int mIsFreePost; // 是否包邮
	}
}
