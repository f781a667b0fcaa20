package com.zenvotia.widget;

import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.zenvotia.R;

/**
 * The pull-to-refresh header of ElasticListView and ElasticScrollView: hidden above the content,
 * pulled down with the finger while the content is at its top; released past its own height it
 * shows the refreshing state and runs the refresh until done() is called. A new pull may start
 * while refreshing, since a refresh whose request failed or was cancelled is never done.
 */
class PullHeader {
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部下拉距离之比 */
	private static final int RATIO = 2;

	private View mHeader;
	private View mProgress;
	private View mArrow;
	private TextView mTip;
	private TextView mTime;
	private int mHeight;
	/** How far a finger moves before it pulls, so that a tap keeps its small slips. */
	private int mSlop;
	private int mState;
	private float mStartY = -1;
	private Runnable mOnRefresh;

	PullHeader(View header, int progressId, int arrowId, int tipId, int timeId) {
		mHeader = header;
		mProgress = header.findViewById(progressId);
		mArrow = header.findViewById(arrowId);
		mTip = (TextView) header.findViewById(tipId);
		mTime = (TextView) header.findViewById(timeId);
		header.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		mHeight = header.getMeasuredHeight();
		mSlop = ViewConfiguration.get(header.getContext()).getScaledTouchSlop();
		setState(DONE);
	}

	void setOnRefresh(Runnable onRefresh) {
		mOnRefresh = onRefresh;
	}

	/**
	 * Follows a touch event of the content; atTop tells whether the content is scrolled to its
	 * top. True when the event moved the header, so the content should not scroll with it.
	 */
	boolean onTouch(MotionEvent ev, boolean atTop) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = atTop ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mStartY < 0 && atTop) {
				mStartY = ev.getY();
			}
			if (mStartY >= 0) {
				int pull = (int) (ev.getY() - mStartY - mSlop) / RATIO;
				if (pull > 0) {
					mHeader.setPadding(0, pull - mHeight, 0, 0);
					setState(pull >= mHeight ? RELEASE : PULL);
					return true;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mState == RELEASE) {
				setState(REFRESHING);
				if (mOnRefresh != null) {
					mOnRefresh.run();
				}
			} else if (mState == PULL) {
				setState(DONE);
			}
			break;
		}
		return false;
	}

	/**
	 * Ends the refresh: the header hides again and shows when the content was last updated.
	 */
	void done() {
		mTime.setText(DateFormat.format("MM-dd kk:mm", System.currentTimeMillis()));
		mTime.setVisibility(View.VISIBLE);
		setState(DONE);
	}

	private void setState(int state) {
		mState = state;
		mProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		mArrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		mArrow.setRotation(state == RELEASE ? 180 : 0);
		if (state == DONE) {
			mHeader.setPadding(0, -mHeight, 0, 0);
		} else if (state == REFRESHING) {
			mHeader.setPadding(0, 0, 0, 0);
		}
		mTip.setText(state == RELEASE ? R.string.pull_to_refresh_release_label
				: state == REFRESHING ? R.string.pull_to_refresh_refreshing_label : R.string.pull_to_refresh_pull_label);
	}
}
