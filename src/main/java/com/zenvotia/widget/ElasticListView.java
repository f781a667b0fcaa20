/*
 * Puts a pull-to-refresh header in front of a ListView's rows and lets PullHeader see each touch
 * first. While a pull moves the header, the list itself receives only a cancel. The refresh
 * callback's state lasts until onRefreshComplete is called.
 */
package com.zenvotia.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zenvotia.R;

/**
 * ListView whose item 0 is a pull-to-refresh header (PullHeader).
 */
public class ElasticListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private PullHeader mPullHeader;

	public ElasticListView(Context context) {
		super(context);
		View header = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		mPullHeader = new PullHeader(header, R.id.pull_to_refresh_progress, R.id.pull_to_refresh_image,
				R.id.pull_to_refresh_text, R.id.pull_to_refresh_updated_at);
		addHeaderView(header);
	}

	/**
	 * listener must be non-null; it runs when a released pull starts refreshing.
	 */
	public void setOnRefreshListener(final OnRefreshListener listener) {
		mPullHeader.setOnRefresh(new Runnable() {
			@Override
			public void run() {
				listener.onRefresh();
			}
		});
	}

	public void onRefreshComplete() {
		mPullHeader.done();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The list is at its top when the header row is first and not scrolled above the edge, or
		// when nothing is laid out yet.
		boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
		if (mPullHeader.onTouch(ev, atTop)) {
			setSelection(0);
			// the pull takes the gesture: the list drops the tap that its DOWN began
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
