package com.zenvotia.widget;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebView with JavaScript on that keeps links inside and reports the title of each finished
 * page.
 */
public class MGWebView extends WebView {

	public interface LoadOverListener {
		void onLoadOver(String title);
	}

	private LoadOverListener mLoadOverListener;

	public MGWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (mLoadOverListener != null) {
					mLoadOverListener.onLoadOver(view.getTitle());
				}
			}
		});
	}

	public void setLoadOverListener(LoadOverListener listener) {
		mLoadOverListener = listener;
	}
}
