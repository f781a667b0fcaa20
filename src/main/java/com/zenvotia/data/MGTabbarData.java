/*
 * Tab entry that does not derive from MGBaseData; mType defaults to the string "null", not to
 * null.
 */
package com.zenvotia.data;

public class MGTabbarData {
	public String mSrc;
	public String mType = "null";
	public String mId;
	public String mNeedLogin;
	public String mRoot;
	// 用户名
	public String mUname;
}
