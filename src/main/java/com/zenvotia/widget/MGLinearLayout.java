/*
 * A LinearLayout that scrolls its own content by the finger's vertical movement while
 * intercepting, and never takes touches from its children.
 */
package com.zenvotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class MGLinearLayout extends LinearLayout {
	float mLastX, mLastY;
	public MGLinearLayout(Context context) {
		super(context, null);
	}
	public MGLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent evt) {
		switch (evt.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	mLastX = evt.getX();
        	mLastY = evt.getY();
        	break;
        case MotionEvent.ACTION_MOVE:
        {
        	float curX = evt.getX();
        	float curY = evt.getY();
        	// Scrolls by the drop since the last event; moving the finger up from y 200 to 180
        	// gives scrollBy(0, 20).
        	scrollBy(0, (int) (mLastY - curY));
        	mLastX = curX;
        	mLastY = curY;
		}
        }
		return false;
	}
}
