/*
 * Web page screen that shows progress and rewrites mUrl through the network helper's makeUrl. When
 * a user is logged in, it stores a session cookie holding the URL-encoded user sign for the site
 * before the page loads. The cookie store is synced before loadUrl so the first request can carry
 * the cookie.
 */
package com.zenvotia.activity;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URLEncoder;

public class MGWebViewAct extends MGBaseWebViewAct {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        showProgress();
        mUrl = mUtils.getNetwork().makeUrl(mUrl, null);
        if (mUtils.getUserManager().isLogin()) {
            final CookieSyncManager _cookieSyncManager = CookieSyncManager
                    .createInstance(this);
            final CookieManager _cookieManager = CookieManager.getInstance();
            _cookieManager.setAcceptCookie(true);
            final StringBuilder _builder = new StringBuilder();
            _builder.append("__mogujie=")
                    .append(URLEncoder.encode(mUtils.getUserManager().getSign()))
                    .append("; domain=www.shop.example");
            _cookieManager.setCookie("www.shop.example", _builder.toString());
            _cookieSyncManager.sync();
        }
        mWebView.loadUrl(mUrl);
    }
}
