/*
 * TextView that shows a countdown to an end time as styled hours, minutes and seconds text and
 * redraws it once a second. setEndTime stores the target and calls updateTime. updateTime measures
 * what is left against the local clock shifted by MGApp.sServerLocalTimeDiff, builds the spanned
 * text, and starts a Timer if none is running. The Timer thread only posts UPDATE to mHandler, so
 * each redraw runs on the handler's thread and calls updateTime again. After the end time passes,
 * the text stays at zeros while ticks continue until detach.
 */
package com.zenvotia.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenvotia.app.MGApp;
import com.zenvotia.utils.MGTimeUtil;
import com.zenvotia.utils.MGUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MGCountdownTextView extends TextView {

	private Timer mTimer;
	private long mEndTime;
	private long mCurTime;
	private long mLeave;
	private static final int UPDATE = 0;
	private SpannableString mMsp;

	public MGCountdownTextView(Context ctx) {
		this(ctx, null);
	}

	public MGCountdownTextView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
	}

	public void setEndTime(long endTime) {
		mEndTime = endTime;
		updateTime();
	}

	private void updateTime() {
		MGTimeUtil timeUtil = MGUtils.instance(getContext())
				.getTimeUtil();
		// Adds the server offset so that the countdown follows server time rather than the device
		// clock.
		mCurTime = System.currentTimeMillis()
				+ MGApp.sServerLocalTimeDiff;
		mLeave = (mEndTime - mCurTime);
		String hour = "00";
		String minute ="00";
		String second = "00";
		// A negative remainder, once the end time has passed, keeps the "00" defaults instead of
		// formatting a negative value.
		if (mLeave >= 0) {
			hour = timeUtil.getHour(mLeave);
			minute = timeUtil.getMinute(mLeave);
			second = timeUtil.getSecond(mLeave);
		}
		mMsp = new SpannableString("剩余时间:" + hour+ "时" + minute
				+ "分" + second + "秒");
		int color = Color.parseColor("#82AB3E");
		// Offsets assume a 5-character prefix, one-character units and two-character minute and
		// second strings, e.g. hour "03": label 0-4, colon 4, hour 5-7, minutes 8-10, seconds
		// 11-13.
		mMsp.setSpan(new AbsoluteSizeSpan(16, true), 0, 4,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mMsp.setSpan(new ForegroundColorSpan(color), 0, 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mMsp.setSpan(new AbsoluteSizeSpan(30, true), 5,
				hour.length() + 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mMsp.setSpan(new ForegroundColorSpan(color), 5,
				hour.length() + 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mMsp.setSpan(new AbsoluteSizeSpan(30, true), hour.length() + 6,
				hour.length() +8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mMsp.setSpan(new ForegroundColorSpan(color),
				hour.length() + 6, hour.length() +8,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mMsp.setSpan(new AbsoluteSizeSpan(30, true), hour.length() + 9,
				hour.length() +11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mMsp.setSpan(new ForegroundColorSpan(color),
				hour.length() + 9, hour.length() +11,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		setText(mMsp);
		startUpdateTimer();
	}

	/**
	 * Created on the constructing thread so that updateTime, which calls setText, runs there and
	 * not on the Timer's background thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				updateTime();
				break;
			}
		}
	};

	private void startUpdateTimer() {
		// Only the first call schedules the timer, with a first tick after 1000 ms and then every
		// 1000 ms; the later calls from each tick find mTimer set and do nothing.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(UPDATE);
				}
			}, 1000, 1000);
		}
	}

	/** Leaving the screen stops the timer, which would otherwise tick on and keep the view. */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		// Drops an UPDATE that is already queued, since handling it would run updateTime and start
		// a new Timer after detach.
		mHandler.removeMessages(UPDATE);
	}
}
