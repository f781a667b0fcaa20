/*
 * Third-party sign-in in a web view: loads mUrl after rewriting it through the network helper's
 * makeUrl, and when a page on the same HTTPS host finishes under one of the known sign or bind
 * callback paths, hides the view and has page script pass the body's HTML to the "handler"
 * JavaScript interface. HtmlHandler posts that HTML to mHandler as MSG_READ_HTML, where
 * MGLoginResolver parses it into user data. A success code logs the user in and returns RESULT_OK;
 * a parse failure or any other code shows a message and closes.
 */
package com.zenvotia.activity;

import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenvotia.api.MGApiConst;
import com.zenvotia.api.MGLoginResolver;
import com.zenvotia.data.MGUserData;
import com.zenvotia.utils.HtmlHandler;
import com.zenvotia.utils.MGUserManager;
import com.zenvotia.utils.MGUtils;

public class MGThirdLoginAct extends MGBaseWebViewAct {

	private static final int MSG_READ_HTML = 1;
	/** Set once the sign-in host's own callback page has loaded: only its body is read as a login. */
	private boolean mOnCallback = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWebView();
	}

	private void initWebView() {
		showProgress();

		mWebView.addJavascriptInterface(new HtmlHandler(mHandler, MSG_READ_HTML), "handler");

		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				getWebViewData(view, url);
				hideProgress();
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load instead of continuing.
				handler.cancel();
			}

		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				mTitle.setText(title);
			}
		});

		mUrl = mUtils.getNetwork().makeUrl(mUrl, null);
		mWebView.loadUrl(mUrl);
	}

	private void getWebViewData(WebView view, String url) {
		if (url.startsWith("https://" + Uri.parse(mUrl).getHost() + "/") && (url.contains("sign/tblogincallback") || url.contains("sign/qqcallback") || url.contains("sign/sinalogincallback")
				|| url.contains("bind/qzonecallback") || url.contains("bind/sinacallback") || url.contains("bind/qqcallback"))) {
			mOnCallback = true;
			// Hidden so the raw callback body is not visible while its HTML is read.
			view.setVisibility(View.INVISIBLE);
			view.loadUrl("javascript:window.handler.show(document.body.innerHTML);");
		}
	}

	/**
	 * 解析第三方登录信息
	 */
	public MGUserData resolveThirdLogin(String data) {
		MGUserData userData = null;
		MGLoginResolver resolverLogin = new MGLoginResolver();
		try {
			userData = resolverLogin.parseData(data);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userData;
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_READ_HTML:
				// HTML arriving before any callback page has loaded is ignored.
				if (!mOnCallback) {
					break;
				}
				String data = (String) msg.obj;
				MGUserData userData = resolveThirdLogin(data);

				if (userData != null) {
					// mCode is compared with SUCC; any other code shows the server's mMsg and
					// closes without setting a result.
					if (!userData.mCode.equals(MGApiConst.ServerCode.SUCC)) {
						mUtils.showLong(userData.mMsg);
						finish();
					} else {
						MGUserManager um = MGUtils.instance(MGThirdLoginAct.this).getUserManager();
						um.login(userData);
						setResult(RESULT_OK);
						finish();
					}
				} else {
					mUtils.showLong("登录失败");
					finish();
				}
				break;
			}
		}
	};
}
