/*
 * Drives the account screens against the stub server. Each test sets up server-side users through
 * registerAndLogin and acts on the real activities by typing into rows and clicking. It then waits
 * on toasts, started intents or finishing while the network threads answer. Field checks are
 * walked with fillInTurn. Results are confirmed in MGUserManager and, for passwords, by logging in
 * directly against the server.
 */
package com.zenvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.ServerTestBase;
import com.zenvotia.api.MGApiConst;
import com.zenvotia.utils.HtmlHandler;
import com.zenvotia.utils.MGUserManager;
import com.zenvotia.utils.MGUtils;
import com.zenvotia.widget.MGThirdLoginView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** Login, register, the service agreement, third-party login and change password. */
public class AccountTest extends ServerTestBase {

	/**
	 * Each form row is a layout whose text field has the shared id login_input, so the row id
	 * picks the field.
	 */
	private static void type(Activity act, int rowId, String text) {
		((EditText) act.findViewById(rowId).findViewById(R.id.login_input)).setText(text);
	}

	/** Submits before each field is filled in turn: each time the toast must name the next check. */
	private static void fillInTurn(Activity act, int submit, int[] rows, String[] values, String... toasts) {
		// In the register test, toast 0 comes with every field empty, and the mail row is filled
		// before toast 1, and so on. So rows needs at least toasts.length - 1 entries.
		for (int i = 0; i < toasts.length; i++) {
			if (i > 0) {
				type(act, rows[i - 1], values[i - 1]);
			}
			click(act, submit);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
	}

	private static void click(Activity act, int id) {
		act.findViewById(id).performClick();
	}

	private static void waitForToast(final String text) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static MGUserManager users() {
		return MGUtils.instance(RuntimeEnvironment.getApplication()).getUserManager();
	}

	/**
	 * Logs in through the network without the login screen; an answer carrying code 1001 counts as
	 * success.
	 */
	private static boolean canLogin(String uname, String password) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", uname);
		params.put("password", password);
		String[] answer = MGUtils.instance(RuntimeEnvironment.getApplication()).getNetwork().getData(MGApiConst.LOGIN, params);
		return answer[1].contains("\"code\":\"1001\"");
	}

	@Test
	public void loginChecksItsFieldsStoresTheUserAndTheListShowsTheName() throws Exception {
		// The user exists on the server but the app starts logged out, so the list offers a login
		// button.
		registerAndLogin("小明", "secret");
		users().logout();
		MGTuangouListAct list = Robolectric.setupActivity(MGTuangouListAct.class);
		click(list, R.id.btn_login);
		Intent toLogin = waitForStarted(list, MGLoginAct.class);

		// Built from the intent the list sent, so the later result can be matched to toLogin.
		final MGLoginAct login = Robolectric.buildActivity(MGLoginAct.class, toLogin).setup().get();
		click(login, R.id.login_btn);
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_uname_ly, "小明");
		click(login, R.id.login_btn);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_password_ly, "secret");
		click(login, R.id.login_btn);
		// The login request runs off the main thread; waitUntil keeps idling the looper until the
		// answer finishes the screen.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(users().isLogin());
		assertEquals("小明", users().getName());

		// Hands the login result back to the list, which then shows the welcome row with the
		// stored name.
		shadowOf(list).receiveResult(toLogin, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, list.findViewById(R.id.welcome_user_info_ly).getVisibility());
		assertEquals("小明", ((TextView) list.findViewById(R.id.welcome_name)).getText().toString());
	}

	@Test
	public void registerChecksItsFieldsRefusesATakenNameAndLogsTheNewUserIn() throws Exception {
		// Claims the name on the server, then logs out so that any later login state comes only
		// from the register screen.
		registerAndLogin("taken", "secret");
		users().logout();
		final MGRegisterAct act = Robolectric.setupActivity(MGRegisterAct.class);
		fillInTurn(act, R.id.register_btn,
				new int[] { R.id.register_mail, R.id.register_nick_name, R.id.register_password, R.id.register_confirm_password },
				new String[] { "a@mail.example", "taken", "pw", "other" },
				"邮箱不能为空", "昵称不能为空", "密码不能为空", "确认密码不能为空", "两次密码输入不一致");
		// With the passwords matching, only the server can refuse, and it refuses the taken
		// nickname.
		type(act, R.id.register_confirm_password, "pw");
		click(act, R.id.register_btn);
		waitForToast("该昵称已被注册");
		assertFalse(users().isLogin());

		// A fresh nickname passes: the screen opens the list, finishes, and leaves the new user
		// logged in.
		type(act, R.id.register_nick_name, "新用户");
		click(act, R.id.register_btn);
		waitForStarted(act, MGTuangouListAct.class);
		assertTrue(act.isFinishing());
		assertTrue(users().isLogin());
		assertEquals("新用户", users().getName());
	}

	@Test
	public void agreementLinkOpensTheAgreementText() throws Exception {
		MGRegisterAct act = Robolectric.setupActivity(MGRegisterAct.class);
		click(act, R.id.register_protocol);
		Intent intent = waitForStarted(act, MGProtocolAct.class);
		final MGProtocolAct protocol = Robolectric.buildActivity(MGProtocolAct.class, intent).setup().get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The test waits until the text view starts with the stub's agreement title.
				return ((TextView) protocol.findViewById(R.id.protocol_text)).getText().toString()
						.startsWith("样例站网络服务协议");
			}
		});
	}

	@Test
	public void thirdPartyCallbackPageLogsTheUserIn() throws Exception {
		MGLoginAct login = Robolectric.setupActivity(MGLoginAct.class);
		assertNotNull(new MGThirdLoginView(login).findViewById(R.id.login_sina_ly));
		click(login, R.id.login_sina_ly);
		Intent intent = waitForStarted(login, MGThirdLoginAct.class);
		// Third-party login is started for a result with request code 35.
		assertEquals(35, shadowOf(login).getNextStartedActivityForResult().requestCode);

		final MGThirdLoginAct act = Robolectric.buildActivity(MGThirdLoginAct.class, intent).setup().get();
		WebView web = find(act.getWindow().getDecorView(), WebView.class);
		String signIn = intent.getStringExtra("url");
		// The WebView loads the sign-in URL with the common parameters that makeUrl adds.
		assertEquals(MGUtils.instance(act).getNetwork().makeUrl(signIn, null), shadowOf(web).getLastLoadedUrl());

		String callback = "https://www.shop.example/api_atmgj_v220_sign/sinalogincallback";
		assertTrue(MGUtils.instance(act).getNetwork().getData(signIn, null)[1].contains(callback));
		String page = MGUtils.instance(act).getNetwork().getData(callback, null)[1];
		// Takes the page's body markup; 6 is the length of the <body> tag.
		String body = page.substring(page.indexOf("<body>") + 6, page.indexOf("</body>"));
		HtmlHandler bridge = (HtmlHandler) shadowOf(web).getJavascriptInterface("handler");
		// While the sign-in page shows, what reaches the bridge is no login.
		bridge.show(body);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(act.isFinishing() || users().isLogin());
		// Finishing on the callback URL hides the page and injects script that sends the body to
		// the handler bridge.
		shadowOf(web).getWebViewClient().onPageFinished(web, callback);
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertEquals("javascript:window.handler.show(document.body.innerHTML);", shadowOf(web).getLastLoadedUrl());
		// The same body now arrives after the callback page and logs the user in.
		bridge.show(body);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return act.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertTrue(users().isLogin());
		assertEquals("新浪用户", users().getName());
	}

	@Test
	public void changePasswordChecksItsFieldsAndTheNewPasswordLogsIn() throws Exception {
		// The user stays logged in for the change-password screen.
		registerAndLogin("pw_user", "old-pw");
		final MGChangePasswordAct act = Robolectric.setupActivity(MGChangePasswordAct.class);
		fillInTurn(act, R.id.base_title_right_btn, new int[] { R.id.password_old, R.id.password_new, R.id.password_confirm },
				new String[] { "wrong-pw", "new-pw", "other" },
				"现在的密码不能为空", "新密码不能为空", "确认新密码不能为空", "两次密码输入不一致");
		// The fields now pass the local checks; the server refuses the wrong old password, and the
		// screen stays open.
		type(act, R.id.password_confirm, "new-pw");
		click(act, R.id.base_title_right_btn);
		waitForToast("现在的密码不正确");
		assertFalse(act.isFinishing());

		type(act, R.id.password_old, "old-pw");
		click(act, R.id.base_title_right_btn);
		waitForToast("修改密码成功");
		assertTrue(act.isFinishing());
		// Checked on the server: only the new password still logs in.
		assertTrue(canLogin("pw_user", "new-pw"));
		assertFalse(canLogin("pw_user", "old-pw"));
	}
}
