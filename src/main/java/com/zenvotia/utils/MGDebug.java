/*
 * Debug logging under one tag, written to logcat only when BuildConfig.DEBUG is true.
 */
package com.zenvotia.utils;

import android.util.Log;

import com.zenvotia.BuildConfig;

public class MGDebug {
	private static final String TAG = "MGDebug";

	/**
	 * Logs only in debug builds.
	 */
	public static void d(String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
