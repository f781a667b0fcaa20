/*
 * Shared helper that, on first request, creates the screen, user, file cache, network, preference
 * and time helpers and hands them out. It also provides standalone utilities for MD5 hex keys,
 * rounded-corner bitmaps, toasts, resource bitmaps and the soft keyboard. The Context from the
 * first instance call is shared by the helpers and kept for every later call.
 */
package com.zenvotia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zenvotia.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

public class MGUtils {
	private static MGUtils sUtils;
	private Context mCtx;
	private MGFileCacheManager mFileManager;
	private MGNetwork mNetwork;
	private MGUserManager mUserManager;
	private MGScreenTools mScreenTools;
	private MGPreferenceManager mPreferenceManager;
	private MGTimeUtil mTimeUtil;
	private NinePatchDrawable mDefaultMap;
	
	public static MGUtils instance(Context ctx) {
		if (sUtils == null) {
			sUtils = new MGUtils(ctx);
		}
		return sUtils;
	}
	
	private MGUtils(Context ctx) {
		mCtx = ctx;
		// MGScreenTools and MGUserManager are lazy singletons, so these are the same objects their
		// own instance methods return. MGTimeUtil is created fresh here.
		mScreenTools = MGScreenTools.instance(ctx);
		mUserManager = MGUserManager.instance(ctx);
		mFileManager = MGFileCacheManager.instance(ctx);
		mNetwork = MGNetwork.instance(ctx);
		mPreferenceManager = MGPreferenceManager.instance(ctx);
		mTimeUtil = new MGTimeUtil(ctx);
	}
	
	public MGScreenTools getScreenTools() {
		return mScreenTools;
	}
	

	public MGUserManager getUserManager() {
		return mUserManager;
	}
	
	public MGNetwork getNetwork() {
		return mNetwork;
	}
	
	public MGFileCacheManager getFileCacheManager() {
		return mFileManager;
	}
	
	public MGTimeUtil getTimeUtil() {
		return mTimeUtil;
	}
	
	public MGPreferenceManager getPreferenceManager() {
		return mPreferenceManager;
	}
	
	public String str2ColorHtml(String str, String color) {
		// Builds HTML markup: ("5", "#ff0000") gives <font color="#ff0000">5</font>.
		return "<font color=\"" + color + "\">" + str + "</font>";
	}

	public String toMd5(String key) {
		String cacheKey;  
	    try {  
	        final MessageDigest mDigest = MessageDigest.getInstance("MD5");  
	        mDigest.reset();  
	        // getBytes uses the platform default charset, so the digest depends on that charset.
	        mDigest.update(key.getBytes());  
	        cacheKey = toHexString(mDigest.digest(), "");  
	    } catch (NoSuchAlgorithmException e) {  
	        // Returns null when MD5 is unavailable, so callers must handle a null key.
	        cacheKey = null;
			Log.v("he--------------------------------ji", "toMd5(): " + e);
	    }  
	    return cacheKey;  
	}
	
	private String toHexString(byte[] bytes, String separator) {  
	    final StringBuilder hexString = new StringBuilder();  
	    for (byte b : bytes) {  
	        // Masking with 0xFF stops negative bytes from sign-extending: byte -1 becomes "ff",
	        // not "ffffffff".
	        hexString.append(Integer.toHexString(0xFF & b)).append(separator);  
	    }  
	    return hexString.toString();  
	}
	
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int roundPx) {  
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// A null bitmap or one with no area returns null and nothing is drawn.
		if (width <= 0 || height <= 0) {
			return null;
		}
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(output);  

        final int color = 0xffff0000;  
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);  
        final RectF rectF = new RectF(0,0,width,height);  

        paint.setColor(color);  
        // The rounded rectangle only serves as a mask. Its red colour never reaches the result,
        // because only its alpha matters under DST_IN.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);  

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));  
           Bitmap newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
           Canvas newCanvas = new Canvas(newBitmap);  
           newCanvas.drawBitmap(bitmap, 0, 0, null);
           // DST_IN keeps the source image only where the mask is opaque, so the corners outside
           // the rounded rectangle become transparent.
           newCanvas.drawBitmap(output, 0, 0, paint);  
           // The input bitmap is recycled, so callers must not draw or reuse it after this call.
           bitmap.recycle();
        return newBitmap;  
	}
	
	public NinePatchDrawable getDefaultMap()  {
		// Loaded on first use and cached, so every caller gets the same drawable instance.
		if (mDefaultMap == null) {
			mDefaultMap = (NinePatchDrawable) mCtx.getResources().getDrawable(R.drawable.default_pic);
		}
		return mDefaultMap;
	}
	
	public void showShort(String str) {
		Toast.makeText(mCtx, str, Toast.LENGTH_SHORT).show();
	}
	
	public void showLong(String str) {
		Toast.makeText(mCtx, str, Toast.LENGTH_LONG).show();
	}
	
	public boolean checkString(String str) {
		// Returns true for any non-null, non-empty string, including one that is only whitespace.
		if (str == null || str.length() <= 0) {
			return false;
		}
		else{
			return true;
		}
	}
	
	public Bitmap getBitmap(int res) {
		return BitmapFactory.decodeResource(mCtx.getResources(), res);
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public void showKeyboard() {
		Timer timer = new Timer();
		// Runs after 400 ms on a Timer thread. toggleSoftInput shows the keyboard when it is
		// hidden and hides it when it is shown.
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager ims = (InputMethodManager) mCtx.getSystemService(Context.INPUT_METHOD_SERVICE);
				ims.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			}
		}, 400);
	}
}
