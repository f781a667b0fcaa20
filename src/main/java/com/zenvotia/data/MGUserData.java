package com.zenvotia.data;

/**
 * mSex reads back as -1 from preferences when it was never stored.
 */
public class MGUserData extends MGBaseData {
	// 用户id
	public String mUid;
	public String mName;
	// 性别
	public int mSex;
	// 头像url
	public String mAvatarUrl;
	// 签名
	public String mSignInfo;
	// sid
	public String mSid;
	// 账号类型
	public int mIsBuyer;
	// 同步注册状态
	public int mSyncStatus; 
	// 用户是否授权tuangou app
	public int mSync; 
}
