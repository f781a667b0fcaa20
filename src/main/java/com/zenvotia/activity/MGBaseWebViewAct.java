/*
 * Base for screens that show a web page in the body frame, taking a starting title and a url from
 * the launching intent.
 */
package com.zenvotia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.widget.MGWebView;

public abstract class MGBaseWebViewAct extends MGBaseAct {

	public static final String KEY_TITLE = "title";
	public static final String KEY_URL = "url";

	protected TextView mTitle;
	protected String mTextSrc;
	protected String mUrl;
	protected MGWebView mWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The title bar is the one initTitle inflated.
		mTitle = (TextView) findViewById(R.id.base_title_text);
		
		mWebView = new MGWebView(this);
		// Goes into the body frame that MGBaseAct built, so super.onCreate must run first.
		mBodyLy.addView(mWebView);
		
		Intent intent = getIntent();
		mTextSrc = intent.getStringExtra(KEY_TITLE);
		mUrl = intent.getStringExtra(KEY_URL);
		mTitle.setText(mTextSrc);
		
		// When a page finishes loading, its own title replaces the one from the intent and the
		// progress indicator is hidden.
		mWebView.setLoadOverListener(new MGWebView.LoadOverListener() {
			
			@Override
			public void onLoadOver(String title) {
				setMGTitle(title);
				hideProgress();
			}
		});
	}
	
	public void setTitle(String textSrc) {
		mTitle.setText(textSrc);
	}
}
