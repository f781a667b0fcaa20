/*
 * Flat holder for one item's details; every field is a string except the int mIsOver.
 */
package com.zenvotia.data;

public class MGGoodDetailData extends MGBaseData{
	public int mIsOver;
	public String mUrl;
	public String mJoinPersons;
	public String mId;
	public String mName;
	public String mImg;
	public String mOldPrice;
	public String mStart;
	public String mEnd;
	public String mNowPrice;
	public String mDetail;
	public String mVid;
	public String mSname;
	public String mSummary;
	public String mBigImg;
	public String mGuid;
	public String mCoupon;
}
