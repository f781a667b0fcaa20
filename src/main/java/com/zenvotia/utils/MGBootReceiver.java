/*
 * On each broadcast it receives, cancels the alarm that starts MGService and sets a repeating RTC
 * alarm that first fires 10 seconds later, then every two hours.
 */
package com.zenvotia.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MGBootReceiver extends BroadcastReceiver {
	private AlarmManager am;
	/**
	 * 7,200,000 ms, which fits in int arithmetic.
	 */
	private static final long TWO_HOUR = 1000 * 60 * 60 * 2;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		Intent in = new Intent();
    	in.setClass(context, MGService.class);
    	PendingIntent sender = PendingIntent.getService(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT);
    	am.cancel(sender);
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 1000 * 10, TWO_HOUR, sender);
	}
}
