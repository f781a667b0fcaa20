/*
 * Checks the web view screen in two states. Logged in, it loads the URL exactly as the network
 * object's makeUrl builds it, carrying the user's sign, and sets a cookie with that sign for the
 * shop host; the title bar then takes the page's title once the page finishes. Logged out, the URL
 * carries only the version query and no cookie is set.
 */
package com.zenvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.ServerTestBase;
import com.zenvotia.data.MGUserData;
import com.zenvotia.utils.MGUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MGWebViewActTest extends ServerTestBase {
	private static final String URL = "http://item.shop.example/item/t1001";

	private static MGWebViewAct open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MGWebViewAct.class);
		intent.putExtra("url", URL);
		intent.putExtra("title", "商品详情");
		return Robolectric.buildActivity(MGWebViewAct.class, intent).setup().get();
	}

	@Test
	public void loadsMadeUrlWithTheLoginCookieAndTakesThePageTitle() throws Exception {
		MGUserData user = registerAndLogin("web_user", "secret");
		MGWebViewAct act = open();
		WebView web = find(act.getWindow().getDecorView(), WebView.class);
		// The expected URL comes from the same makeUrl call, with no extra params.
		String expected = MGUtils.instance(act).getNetwork().makeUrl(URL, null);
		assertEquals(expected, shadowOf(web).getLastLoadedUrl());
		assertTrue(expected.contains("sign=" + user.mSignInfo));
		assertTrue(CookieManager.getInstance().getCookie("www.shop.example").contains("__mogujie=" + user.mSignInfo));

		// Before the page finishes, the title bar holds a single child.
		assertEquals(1, ((ViewGroup) act.findViewById(R.id.base_title_ly)).getChildCount());
		// Calling onPageFinished directly marks the load as ended, since the test's WebView
		// fetches nothing. String.valueOf lets a null title compare as well.
		shadowOf(web).getWebViewClient().onPageFinished(web, expected);
		assertEquals(String.valueOf(web.getTitle()),
				String.valueOf(((TextView) act.findViewById(R.id.base_title_text)).getText()));
	}

	@Test
	public void setsNoCookieWhenLoggedOut() {
		// Removes cookies left by earlier logins, so the null check reflects this screen alone.
		CookieManager.getInstance().removeAllCookies(null);
		MGWebViewAct act = open();
		WebView web = find(act.getWindow().getDecorView(), WebView.class);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(URL + "?version="));
		assertNull(CookieManager.getInstance().getCookie("www.shop.example"));
	}
}
