package com.zenvotia.data;

public class MGInitData extends MGBaseData{
	public String mVersion; // 升级版本
	public String mShareImage; // 分享图片
	public String mShareContent; // 分享文案
	public String mUpdateUrl; // 升级url
	public String mTTid;
	/**
	 * Long timestamp, unlike the string fields; it is 0 when not set.
	 */
	public long mServerTime; // 服务器时间
}
