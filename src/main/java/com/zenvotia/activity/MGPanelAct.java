/*
 * Two seconds after creation, adds a 60-pixel-high red panel view along the bottom of the screen
 * through the WindowManager and then opens MGSettingAct. onDestroy cancels the delayed task if it
 * has not yet run and removes the panel if it was added, so the window view does not outlive the
 * activity.
 */
package com.zenvotia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class MGPanelAct extends Activity {
	private WindowManager mWm = null;
	private WindowManager.LayoutParams mWmParams = null;
	private Handler mHandler;
	private View mPanel;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		mWm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		mWmParams = new WindowManager.LayoutParams();
		mWmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
		mWmParams.gravity = Gravity.BOTTOM;
		mWmParams.width = WindowManager.LayoutParams.FILL_PARENT;
		// Height is in raw pixels, not dip.
		mWmParams.height = 60;
		
		mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				View view = new View(MGPanelAct.this);
				view.setBackgroundColor(Color.RED);
				mWm.addView(view, mWmParams);
				// Set only after addView returns, so onDestroy removes only a view that was added.
				mPanel = view;
				
				Intent intent = new Intent();
				intent.setClass(MGPanelAct.this, MGSettingAct.class);
				startActivity(intent);
			}
		}, 2000);
	}

	@Override
	public void onDestroy() {
		// Dropping pending callbacks first stops the delayed task from adding a panel after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		if (mPanel != null) {
			mWm.removeView(mPanel);
		}
		super.onDestroy();
	}

}
