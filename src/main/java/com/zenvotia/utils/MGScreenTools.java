/*
 * Converts sizes between screen-relative values and pixels, and reads image dimensions out of URL
 * text. One instance is created lazily and keeps the Context from its first request; contexts
 * passed later are ignored. The size helpers read display metrics from that context on every call.
 * The URL parsers either fill a caller's two-element array or return a width.
 */
package com.zenvotia.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MGScreenTools {
	private Context mCtx;
	private static MGScreenTools mScreenTools;
	static MGScreenTools instance(Context ctx) {
		if (mScreenTools == null) {
			mScreenTools = new MGScreenTools(ctx);
		}
		return mScreenTools;
	}
	
	private MGScreenTools(Context ctx){
		mCtx = ctx;
	}
	
	public int getScreenWidth() {
		DisplayMetrics dm = mCtx.getResources().getDisplayMetrics();  
		return dm.widthPixels;  
	}
	
    public int dip2px(int dipValue) {  
        final float scale = getDensity(mCtx);  
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3 dip at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dipValue * scale + 0.5);  
    }  
    
    public int getScale() {
    	final int width = getScreenWidth();
    	// Scales linearly from 84.7 px on a 540 px wide screen: a 1080 px wide screen gives 84.7 *
    	// 1080 / 540 = 169.4, truncated to 169.
    	return (int)(84.7*width/540);
    }
    
    private float getDensity(Context ctx) {
    	return ctx.getResources().getDisplayMetrics().density;
    }
    
    public int get480Height(int height) {
    	final int width = getScreenWidth();
    	// The height is taken as measured for a 480 px wide screen, and integer arithmetic
    	// multiplies first: 100 on a 720 px wide screen gives 150.
    	return height * width / 480;
    }



	public int getItemHeight(int width, int urlWidth, int urlHeight) {
		// Keeps the aspect ratio for the given width: 360 for a 720x480 source gives 240.
		float scale =(float) width/urlWidth;
		return (int)(urlHeight*scale);
	}
	
	public int getItemWidth(int height, int urlWidth, int urlHeight) {
		// This is the reverse of getItemHeight: a height of 240 for a 720x480 source gives a width
		// of 360.
		float scale =(float) height/urlHeight;
		return (int)(urlWidth*scale);
	}



	public void getWidthHeight(String url,int[] xy) {
		// Only the first "_WxH." match counts, and the substring drops the underscore and the dot,
		// so "a_720x480.jpg" fills xy with 720 and 480. Without a match xy is left unchanged.
		Pattern pt = Pattern.compile("_[0-9]+x[0-9]+\\.");
		Matcher mc = pt.matcher(url);
		if (mc.find()) {
			String w = mc.group();
			String numbers = w.substring(1, w.length()-1);
			String[]wh = numbers.split("x");
			xy[0] = Integer.parseInt(wh[0]);
			xy[1] = Integer.parseInt(wh[1]);
		}
	}



	public int getRealWidth(String url) {
		// Group 1 captures only the width, so "p.jpg_300x200.jpg" gives 300. The result stays -1
		// when nothing matches.
		Pattern pt = Pattern.compile("jpg_([0-9]+)x[0-9]+\\.");
		Matcher mc = pt.matcher(url);
		int res = -1; 
		if (mc.find()) {
			String w = mc.group(1);
			res = Integer.parseInt(w);
		}
		return res;
	}



	public void getWidthHeightLast(String url, int [] xy) {
		Pattern pt = Pattern.compile("jpg_[0-9]+x[0-9]+\\.");
		Matcher mc = pt.matcher(url);
		if (mc.find()) {
			String w = mc.group();
			// Skips the four characters "jpg_" and drops the trailing dot. A URL with no match
			// leaves xy untouched.
			String numbers = w.substring(4, w.length()-1);
			String[] wh = numbers.split("x");
			xy[0] = Integer.parseInt(wh[0]);
			xy[1] = Integer.parseInt(wh[1]);
		}
	}
	
	
}
