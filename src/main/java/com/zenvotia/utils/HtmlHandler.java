/*
 * Called from page JavaScript: show posts the title as a message with the fixed what code, so the
 * handler's own thread processes it.
 */
package com.zenvotia.utils;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

public class HtmlHandler {
	private Handler mHandler;
	private int mWhat;
	
	public HtmlHandler(Handler handler, int what){
		mHandler = handler;
		mWhat = what;
	}
	
	@JavascriptInterface
	public void show(String title){
		Message msg = mHandler.obtainMessage();
		msg.obj = title;
		msg.what = mWhat;
		mHandler.sendMessage(msg);
	}
}
