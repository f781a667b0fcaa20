/*
 * Adds a coupon code and a success flag to the base result.
 */
package com.zenvotia.data;

public class MGCouponData extends MGBaseData{
	public String mCouponCode;
	// 是否加入成功
	public boolean mFlag;
}
