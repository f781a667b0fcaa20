/*
 * Overlay that shows either a progress indicator or a refresh button from the mg_progress layout,
 * or neither. Each show or hide method leaves at most one of them visible.
 */
package com.zenvotia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvotia.R;

public class MGProgressbar extends LinearLayout {
	public interface OnRefreshBtnListener{
		public void onClicked();
	}
	private View mProgressbarLy;
	private Button mRefreshBtn;
	private View mRefreshBtnLy;
	/**
	 * Only stored and returned here. Setting a refresh listener turns it on, and callers use it to
	 * decide whether to show the button.
	 */
	private boolean mNeedRefreshBtn = false;
	public MGProgressbar(Context context) {
		this(context, null);
	}
	public MGProgressbar(Context context, AttributeSet attr) {
		super(context, attr);
		LayoutInflater.from(context).inflate(R.layout.mg_progress, this, true);
		mProgressbarLy = findViewById(R.id.progress_ly);
		mRefreshBtn = (Button) findViewById(R.id.progress_refresh_btn);
		mRefreshBtnLy = findViewById(R.id.refresh_ly);
		hideProgress();
	}
	public void showProgress()
	{
		mProgressbarLy.setVisibility(View.VISIBLE);
		mRefreshBtnLy.setVisibility(View.GONE);
	}
	public void showRefreshBtn()
	{
		mRefreshBtnLy.setVisibility(View.VISIBLE);
		mProgressbarLy.setVisibility(View.GONE);
	}
	
	public void hideProgress(){
		mRefreshBtnLy.setVisibility(View.GONE);
		mProgressbarLy.setVisibility(View.GONE);
	}
	
	public void setNeedRefreshBtn(boolean needRefreshBtn){
		mNeedRefreshBtn = needRefreshBtn;
	}
	
	public boolean getNeedRefreshBtn(){
		return mNeedRefreshBtn;
	}
	
	public void setRefreshBtnListener(final OnRefreshBtnListener listener)
	{
		mNeedRefreshBtn = true;
		mRefreshBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches back to the progress indicator before the listener runs, so a retry
				// started there already has the spinner showing.
				showProgress();
				listener.onClicked();
			}
		});
	}
}
