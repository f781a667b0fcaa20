package com.zenvotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.zenvotia.R;

import java.util.ArrayList;

/**
 * ScrollView of the free-deal picture wall: a pull-to-refresh header on top, the wall with its
 * mask, and a "loading more" footer. When scrolling stops it tells the wall the scroll position,
 * and at the end of the content it asks for the next page.
 */
public class ElasticScrollView extends ScrollView {
	private static final int STOP_DELAY = 100;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnReqMoreListener {
		void onReqMore();
	}

	public interface OnStopListener {
		void onStop(int scrollY);
	}

	private PullHeader mPullHeader;
	private View mFooter;
	private FreeTuanPictureWall mWall;
	private OnReqMoreListener mReqMoreListener;

	private Runnable mStopCheck = new Runnable() {
		@Override
		public void run() {
			int y = getScrollY();
			mWall.onStop(y);
			if (mReqMoreListener != null && mFooter.getVisibility() != View.VISIBLE
					&& y > 0 && y + getHeight() >= getChildAt(0).getHeight() - mFooter.getHeight()) {
				mFooter.setVisibility(View.VISIBLE);
				mReqMoreListener.onReqMore();
			}
		}
	};

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.elastic_scroll_view, this, true);
		mPullHeader = new PullHeader(findViewById(R.id.headView), R.id.left_progressbar, R.id.leftLogo,
				R.id.textTitle, R.id.textTime);
		mFooter = findViewById(R.id.wall_progress_ly);
		mWall = new FreeTuanPictureWall(context, null, (ImageView) findViewById(R.id.mask));
		ViewGroup wallLy = (ViewGroup) findViewById(R.id.picture_wall_ly);
		wallLy.addView(mWall, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0));
		mWall.setElastic(this);
	}

	public BasePictureWall getPictureWall() {
		return mWall;
	}

	public void setOnRefreshListener(final OnRefreshListener listener) {
		mPullHeader.setOnRefresh(new Runnable() {
			@Override
			public void run() {
				listener.onRefresh();
			}
		});
	}

	public void setOnReqMoreListener(OnReqMoreListener listener) {
		mReqMoreListener = listener;
	}

	public void initData(ArrayList<BasePictureWall.PictureWallItem> list) {
		mWall.initData(list);
	}

	public void addData(ArrayList<BasePictureWall.PictureWallItem> list) {
		mWall.dataChange(list);
		mFooter.setVisibility(View.GONE);
	}

	public void refreshOver() {
		mPullHeader.done();
		mFooter.setVisibility(View.GONE);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		removeCallbacks(mStopCheck);
		postDelayed(mStopCheck, STOP_DELAY);
	}

	/** A pull that starts on the wall takes the gesture from it, even when nothing can scroll. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mPullHeader.onTouch(ev, getScrollY() == 0) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPullHeader.onTouch(ev, getScrollY() == 0)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
