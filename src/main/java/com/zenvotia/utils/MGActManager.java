/*
 * Static helpers that start the app's screens with explicit intents. Login and register return
 * results under the caller's request code, third-party login returns under a fixed code, and the
 * others expect no result.
 */
package com.zenvotia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenvotia.activity.MGBaseWebViewAct;
import com.zenvotia.activity.MGFreeTuanDetailAct;
import com.zenvotia.activity.MGGoodDetailAct;
import com.zenvotia.activity.MGLoginAct;
import com.zenvotia.activity.MGRegisterAct;
import com.zenvotia.activity.MGThirdLoginAct;
import com.zenvotia.activity.MGTuangouListAct;
import com.zenvotia.activity.MGWebViewAct;
import com.zenvotia.data.MGFreedomData;

public class MGActManager {
	/**
	 * act must be an Activity because the result comes back to its onActivityResult with reqCode.
	 */
	public static void toLogin(Activity act, int reqCode){
		Intent intent = new Intent();
		intent.setClass(act, MGLoginAct.class);
		act.startActivityForResult(intent, reqCode);
	}
	
	public static void toRegister(Activity act, int reqCode){
		Intent intent = new Intent();
		intent.setClass(act, MGRegisterAct.class);
		act.startActivityForResult(intent, reqCode);
	}
	
	public static void toThirdLogin(Activity act, String title, String url){
		Intent intent = new Intent(act, MGThirdLoginAct.class);
		intent.putExtra(MGBaseWebViewAct.KEY_TITLE, title);
		intent.putExtra(MGBaseWebViewAct.KEY_URL, url);
		// The result arrives in onActivityResult with request code MGLoginAct.REQ_TO_LOGIN, so the
		// caller must match that value.
		act.startActivityForResult(intent, MGLoginAct.REQ_TO_LOGIN);
	}
	
	/**
	 * No FLAG_ACTIVITY_NEW_TASK is added here or in the other Context helpers, so ctx is expected
	 * to be an Activity.
	 */
	public static void toTuanList(Context ctx){
		Intent intent = new Intent(ctx, MGTuangouListAct.class);
		ctx.startActivity(intent);
	}
	
	/**
	 * putExtra takes the Serializable overload here, which works because MGFreedomItemData
	 * implements Serializable.
	 */
	public static void toFreeTuan(Context ctx, MGFreedomData.MGFreedomItemData data){
		Intent intent = new Intent(ctx, MGFreeTuanDetailAct.class);
		intent.putExtra(MGFreeTuanDetailAct.KEY_DATA, data);
		ctx.startActivity(intent);
	}
	
	/**
	 * type goes under KEY_TYPE without any check; its meaning is up to MGGoodDetailAct.
	 */
	public static void toDetail(Context ctx, String id, int type){
		Intent intent = new Intent();
		intent.setClass(ctx, MGGoodDetailAct.class);
		intent.putExtra(MGGoodDetailAct.KEY_ID, id);
		intent.putExtra(MGGoodDetailAct.KEY_TYPE, type);
		ctx.startActivity(intent);
	}
	
	/**
	 * Uses the same MGBaseWebViewAct keys as toThirdLogin, but opens MGWebViewAct and asks for no
	 * result.
	 */
	public static void toWebView(Context ctx, String title, String url){
		Intent intent = new Intent();
		intent.setClass(ctx, MGWebViewAct.class);
		intent.putExtra(MGBaseWebViewAct.KEY_URL, url);
		intent.putExtra(MGBaseWebViewAct.KEY_TITLE, title);
		ctx.startActivity(intent);
	}
}
