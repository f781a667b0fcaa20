/*
 * Keeps one shared instance over the default SharedPreferences, with typed getters and setters for
 * login data, welcome and statistics strings, a day counter, a first-run flag, a share alert time
 * and raw strings. The stored sign string marks a logged-in user: clearLoginInfo writes
 * DEFAULT_VALUE there, and getLoginUser then fills in nothing else. Setters use commit, which
 * writes synchronously.
 */
package com.zenvotia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zenvotia.data.MGUserData;

public class MGPreferenceManager {
	private Context mCtx;
	private SharedPreferences mPreferences;
	private static MGPreferenceManager mManager;

	/**
	 * 默认value 当找不到时
	 */
	public static final String DEFAULT_VALUE = "-DEFAULT_VALUE";

	/**
	 * SharedPreferences 的 key 值
	 */
	// 欢迎页
	private static final String KEY_WELCOME = "welcome";
	// 第几天
	private static final String KEY_DEL_DAY = "del_day";
	// 统计
	private static final String KEY_LOG = "key_log";
	// 第一次运行
	private static final String KEY_FIRST = "key_first";
	// 分享提醒记录时间
	private static final String KEY_SHARE_ALERT = "share";
	
	private static final String KEY_UID = "uid";
	private static final String KEY_UNAME = "uname"; // 用户昵称
	private static final String KEY_AVATAR = "avatar"; // 头像url
	private static final String KEY_SIGN_INFO = "sign"; // 用户签名
	private static final String KEY_SEX = "sex"; // 用户性别
	private static final String KEY_SYNC_STATUS = "sync_staic"; // 同步注册状态
	private static final String KEY_SYNC = "sync"; // 用户是否授权tuangou app
	
	private MGPreferenceManager(Context ctx) {
		mCtx = ctx;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mCtx);
	}

	/**
	 * Not synchronized; the first ctx passed is kept, and ctx arguments on later calls are
	 * ignored.
	 */
	static MGPreferenceManager instance(Context ctx) {
		if (mManager == null) {
			mManager = new MGPreferenceManager(ctx);
		}
		return mManager;
	}
	
	/**
	 * If the sign is absent or equals DEFAULT_VALUE, only mSignInfo is set and the other fields
	 * keep null or 0; an empty sign still counts as logged in. Otherwise a missing sex reads as -1
	 * and missing sync values read as 0.
	 */
	public synchronized MGUserData getLoginUser(){
		MGUserData data = new MGUserData();
		data.mSignInfo = mPreferences.getString(KEY_SIGN_INFO, DEFAULT_VALUE);
		if(!data.mSignInfo.equals(DEFAULT_VALUE)){
			data.mUid = mPreferences.getString(KEY_UID, DEFAULT_VALUE);
			data.mAvatarUrl = mPreferences.getString(KEY_UNAME, DEFAULT_VALUE);
			data.mName = mPreferences.getString(KEY_UNAME, DEFAULT_VALUE);
			data.mAvatarUrl = mPreferences.getString(KEY_AVATAR, DEFAULT_VALUE);
			data.mSex = mPreferences.getInt(KEY_SEX, -1);
			
			data.mSync = mPreferences.getInt(KEY_SYNC, 0);
			data.mSyncStatus = mPreferences.getInt(KEY_SYNC_STATUS, 0);
		}
		return data;
	}
	
	/**
	 * Editor.putString with null removes the key, so a null mSignInfo makes later getLoginUser
	 * calls report no user.
	 */
	public synchronized void updateLoginUser(MGUserData data) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(KEY_UID, data.mUid);
		editor.putString(KEY_UNAME, data.mName);
		editor.putString(KEY_AVATAR, data.mAvatarUrl);
		editor.putString(KEY_SIGN_INFO, data.mSignInfo);
		editor.putInt(KEY_SEX, data.mSex);
		// sync和sync_static
		editor.putInt(KEY_SYNC, data.mSync);
		editor.putInt(KEY_SYNC_STATUS, data.mSyncStatus);
		editor.commit();
	}
	
	public 	int getDelDay(){
		return mPreferences.getInt(KEY_DEL_DAY, 0);
	}
	
	public void updateDelDay(int day) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putInt(KEY_DEL_DAY, day);
		editor.commit();
	}
	
	// 清空登录信息，注销
	public synchronized void clearLoginInfo(){
		// mName stays null, so its key is removed. Example: afterwards getLoginUser reads
		// "-DEFAULT_VALUE", matches DEFAULT_VALUE and returns an object with only mSignInfo set.
		MGUserData data = new MGUserData();
		data.mUid = DEFAULT_VALUE;
		data.mAvatarUrl = "";
		data.mSex = 0;
		data.mSignInfo = DEFAULT_VALUE;
		updateLoginUser(data);
	}
	
	public String getWelcome(){
		// The string "null" is the missing marker, so storing "null" also reads back as null;
		// getStatistical works the same way.
		String value =  mPreferences.getString(KEY_WELCOME, "null");
		if("null".equals(value)){
			value = null;
		}
		return value;
	}
	
	public void updateWelcome(String data){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(KEY_WELCOME, data);
		editor.commit();
	}
	
	public String getStatistical(){
		String value =  mPreferences.getString(KEY_LOG, "null");
		if("null".equals(value)){
			value = null;
		}
		return value;
	}
	
	public void updateStatistical(String value){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(KEY_LOG, value);
		editor.commit();
	}
	
	public boolean isFirstUse(){
		// True until updateFirstUse stores false; nothing in this class sets it back.
		return mPreferences.getBoolean(KEY_FIRST, true);
	}
	
	public void updateFirstUse(){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(KEY_FIRST, false);
		editor.commit();
	}
	
	// 返回值是long类型的时间戳
	public long getShareAlertTime() {
		// Returns 0 when no time has been stored.
		return mPreferences.getLong(KEY_SHARE_ALERT, 0);
	}
	
	public void updateShareAlertTime(long time) {
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putLong(KEY_SHARE_ALERT, time);
		editor.commit();
	}
	
	/**
	 * Writes any key, so k can overwrite one of the named keys above; a null v removes the key.
	 */
	public void commit(String k, String v){
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putString(k, v);
		editor.commit();
	}
	
	public String getString(String k){
		// Returns null when the key is absent; a key holding a non-String value makes
		// SharedPreferences throw ClassCastException.
		return mPreferences.getString(k, null);
	}
}
