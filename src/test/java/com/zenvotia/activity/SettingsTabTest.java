/*
 * Covers the deal list's settings tab. Logged out, its button starts the login screen and the tab
 * stays invisible until RESULT_OK comes back. It then shows the user name and opens the
 * change-password and joined-deals screens. A second test makes activity starts fail so the
 * partner-app download entry appears, then checks the installer intent. A third logs out through
 * the confirm dialog.
 */
package com.zenvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.ServerTestBase;
import com.zenvotia.utils.MGUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTabTest extends ServerTestBase {

	@Test
	public void settingsNeedLoginThenShowTheUserAndOpenTheirScreens() throws Exception {
		MGTuangouListAct act = Robolectric.setupActivity(MGTuangouListAct.class);
		act.findViewById(R.id.btn_setting).performClick();
		Intent login = waitForStarted(act, MGLoginAct.class);
		// While logged out the tab is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, act.findViewById(R.id.setting).getVisibility());

		registerAndLogin("设置用户", "secret");
		shadowOf(act).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, act.findViewById(R.id.setting).getVisibility());
		assertEquals("设置用户", ((TextView) act.findViewById(R.id.welcome_name)).getText().toString());

		act.findViewById(R.id.user_info_change_psw_ly).performClick();
		waitForStarted(act, MGChangePasswordAct.class);
		act.findViewById(R.id.user_info_my_free_tuan).performClick();
		waitForStarted(act, MGMyFreeTuanAct.class);
	}

	@Test
	public void missingPartnerAppShowsTheDownloadEntry() throws Exception {
		registerAndLogin("partner_user", "secret");
		// With checkActivities(true) Robolectric fails starts of activities nothing resolves, so
		// the partner app counts as missing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		MGTuangouListAct act = Robolectric.setupActivity(MGTuangouListAct.class);
		act.findViewById(R.id.btn_setting).performClick();
		act.findViewById(R.id.user_info_to_mgj_ly).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.download_ly).getVisibility());

		// Turned off again so the installer intent can be started and recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		act.findViewById(R.id.down_img).performClick();
		// The download entry hides once the download is tapped.
		assertEquals(View.INVISIBLE, act.findViewById(R.id.download_ly).getVisibility());
		Intent install = waitForNextStarted(act);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package is recognised by the file name at the end of the data path.
		assertTrue(install.getData().getPath().endsWith("00ciAO.apk"));
	}

	@Test
	public void logOutAsksThenGoesBackToTheFirstTabLoggedOut() throws Exception {
		registerAndLogin("logout_user", "secret");
		MGTuangouListAct act = Robolectric.setupActivity(MGTuangouListAct.class);
		act.findViewById(R.id.btn_setting).performClick();
		act.findViewById(R.id.user_info_change_logout_ly).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("亲，你确定要登出团购吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper so the work posted by the logout has run before the checks.
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(MGUtils.instance(act).getUserManager().isLogin());
		assertEquals(View.INVISIBLE, act.findViewById(R.id.setting).getVisibility());
		assertEquals(View.VISIBLE, act.findViewById(R.id.welcome_login_ly).getVisibility());
	}
}
