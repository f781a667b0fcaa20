/*
 * Keeps the signed-in user in memory, backed by the preference store. checkLogin, and isLogin
 * through it, reloads the user from preferences, so the flag and the getters follow whatever was
 * last saved. login and setAvatar write through to preferences, and logout clears them. One
 * instance is created lazily on first request.
 */
package com.zenvotia.utils;

import android.content.Context;

import com.zenvotia.data.MGUserData;

public class MGUserManager {
	private Context mCtx;
	private MGPreferenceManager mPreferenceManager;
	private MGUserData mLoginUserData;
	private boolean mIsLogin;
	
	private static MGUserManager mManager;
	
	private MGUserManager(Context ctx) {
		mCtx = ctx;
		mPreferenceManager = MGPreferenceManager.instance(ctx);
		// Until checkLogin or login runs, the getters return the fields of this fresh, empty user.
		mLoginUserData = new MGUserData();
	}
	
	static MGUserManager instance(Context ctx) {
		if (mManager == null) {
			mManager = new MGUserManager(ctx);
		}
		
		return mManager;
	}
	
	public boolean isLogin() {
		checkLogin();
		return mIsLogin;
	}
	
	public void checkLogin() {
		mLoginUserData = mPreferenceManager.getLoginUser();
		// mSignInfo must not be null here. A user counts as logged in only when it is neither
		// "-DEFAULT_VALUE" nor empty.
		if (mLoginUserData.mSignInfo.equals("-DEFAULT_VALUE") || mLoginUserData.mSignInfo.length() == 0) {
			mIsLogin = false;
		}
		else {
			mIsLogin = true;
		}
	}
	
	public String getUid() {
		return mLoginUserData.mUid;
	}
	
	public String getSign() {
		return mLoginUserData.mSignInfo;
	}
	
	public String getAvatar() {
		return mLoginUserData.mAvatarUrl;
	}
	
	public void setAvatar(String avatar) {
		mLoginUserData.mAvatarUrl = avatar;
		mPreferenceManager.updateLoginUser(mLoginUserData);
	}
	
	public String getName() {
		return mLoginUserData.mName;
	}
	
	public int getSync() {
		return mLoginUserData.mSync;
	}
	
	public int getSyncStatus() {
		return mLoginUserData.mSyncStatus;
	}
	
	public void logout() {
		mPreferenceManager.clearLoginInfo();
		// Only the flag is reset. The getters keep returning the previous user until checkLogin
		// reloads it from preferences.
		this.mIsLogin = false;
	}
	
	public void login(MGUserData userData) {
		// Copies mSync into mSyncStatus before saving, so getSyncStatus reports the value from
		// login time.
		userData.mSyncStatus = userData.mSync;
		mLoginUserData = userData;
		mPreferenceManager.updateLoginUser(userData);
		this.mIsLogin = true;
	}
}
