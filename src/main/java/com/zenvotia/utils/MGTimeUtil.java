/*
 * Splits a millisecond duration into two-digit hour, minute and second strings, and parses
 * date-time text into a Date.
 */
package com.zenvotia.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MGTimeUtil {
	public static final long ONE_HOUR = 1000*60*60;
	public static final int ONE_MINUTE = 1000*60;
	private Context mCtx;

	MGTimeUtil(Context ctx) {
		mCtx = ctx;
	}

	public String getHour(long mills) {
		// Hours do not wrap at 24: 90,061,000 ms gives "25", and getMinute and getSecond give "01"
		// and "01".
		return String.format("%02d", (int)(mills/ONE_HOUR));
	}

	public String getMinute(long mills) {
		return String.format("%02d", (int)((mills%ONE_HOUR)/ONE_MINUTE));
	}

	public String getSecond(long mills) {
		return String.format("%02d", (int)((mills%ONE_MINUTE)/1000));
	}

	public Date str2Date(String strDate) {
		
		Date date = null;
		// On a parse failure the error is logged and null is returned.
		SimpleDateFormat format = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");

		try {
			date = format.parse(strDate);
		}
		catch (Exception e) {
			MGDebug.d("str2Date err");
		}
		
		return date;
	}
}
