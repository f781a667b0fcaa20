package com.mobclick.android;

import android.content.Context;

/**
 * Stand-in for the analytics SDK's MobclickAgent, which no package registry serves. The real SDK
 * sends crash reports to its service; this one records nothing and sends nothing.
 */
public class MobclickAgent {
	public static void onError(Context ctx) {
	}
}
