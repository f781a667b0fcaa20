/*
 * Checks MGNetwork against the stub server: how makeUrl orders and filters parameters, what
 * getData returns with the server up and gone, and that the login screen shows a refusal and a
 * network failure as toasts.
 */
package com.zenvotia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.zenvotia.R;
import com.zenvotia.ServerTestBase;
import com.zenvotia.activity.MGLoginAct;
import com.zenvotia.api.MGApiConst;
import com.zenvotia.app.MGApp;
import com.zenvotia.data.MGUserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class MGNetworkTest extends ServerTestBase {

	/**
	 * Goes through MGUtils of the application, which is made fresh before each test, so the
	 * network object and the login state start clean.
	 */
	private static MGNetwork network() {
		return MGUtils.instance(RuntimeEnvironment.getApplication()).getNetwork();
	}

	@Test
	public void makeUrlAddsParamsThenTheCommonOnesAndLeavesOutNulls() throws Exception {
		// A LinkedHashMap keeps bid first, and the null value of discount is left out of the URL.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("bid", "t1001");
		params.put("discount", null);
		String common = "version=" + MGApp.VERSION + "&deviceid=" + MGApp.sDeviceId + "&imie=" + MGApp.sImie
				+ "&model=" + MGApp.INFO + "&os=" + MGApp.M_SYS;
		assertEquals("http://h.example/a?bid=t1001&" + common, network().makeUrl("http://h.example/a", params));
		// A URL that already has a query gets & as its first separator.
		assertEquals("http://h.example/a?x=1&" + common, network().makeUrl("http://h.example/a?x=1", null));

		MGUserData user = registerAndLogin("url_user", "secret");
		// Once logged in, uid and sign come first; the expectation uses them raw, so it holds only
		// while URL encoding leaves them unchanged.
		assertEquals("http://h.example/a?uid=" + user.mUid + "&sign=" + user.mSignInfo + "&" + common,
				network().makeUrl("http://h.example/a", null));
	}

	@Test
	public void getDataGivesStatusAndBodyOrNullWhenTheRequestFails() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", "nobody");
		// The space and non-ASCII characters go out percent-encoded in UTF-8; a refused login
		// still answers 200, with the reason in the body.
		params.put("password", "密码 1");
		String[] answer = network().getData(MGApiConst.LOGIN, params);
		assertEquals("200", answer[0]);
		assertTrue(answer[1].contains("用户名或密码错误"));

		mServer.stop();
		// With the server stopped the connection fails, and the caught IOException turns into
		// null.
		assertNull(network().getData(MGApiConst.LOGIN, params));
	}

	@Test
	public void serverRefusalAndNetworkFailureReachTheScreensToasts() throws Exception {
		Activity login = Robolectric.setupActivity(MGLoginAct.class);
		((EditText) login.findViewById(R.id.login_uname_ly).findViewById(R.id.login_input)).setText("nobody");
		((EditText) login.findViewById(R.id.login_password_ly).findViewById(R.id.login_input)).setText("wrong");
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// The same click with the server stopped must bring the network-failure toast instead.
		mServer.stop();
		login.findViewById(R.id.login_btn).performClick();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "网络异常".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}
}
