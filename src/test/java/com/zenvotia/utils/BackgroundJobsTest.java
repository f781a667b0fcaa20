/*
 * Tests background work. The notification service posts again only when the server's notify
 * content changes. The update dialog's yes ends in an install intent for a non-empty package file.
 * The panel screen adds a red bar window at the bottom, starts the setting screen after two
 * seconds and removes the bar when destroyed. startService drives the service as its alarm would,
 * then waits a little longer to be sure the notification count stays put.
 */
package com.zenvotia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.ServerTestBase;
import com.zenvotia.activity.MGInitAct;
import com.zenvotia.activity.MGPanelAct;
import com.zenvotia.activity.MGSettingAct;
import com.zenvotia.activity.MGTuangouListAct;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The notification service, the update download and the panel screen. */
public class BackgroundJobsTest extends ServerTestBase {

	/**
	 * Starts the service as its alarm does for the n-th time; waits for `posted` notifications in
	 * all, and a little more to see that no other follows.
	 */
	private void startService(ServiceController<MGService> service, final int n, final int posted) throws Exception {
		final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The start id n also serves as the expected total of notify/index requests, since each
		// start makes one.
		service.startCommand(0, n);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return mServer.count("notify/index") == n && shadowOf(nm).getAllNotifications().size() == posted;
			}
		});
		// Thirty rounds of a 10 ms sleep plus idling give a late notification about 300 ms to
		// appear before the count is checked again.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(posted, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void serviceNotifiesOnlyWhenTheContentChanges() throws Exception {
		ServiceController<MGService> service = Robolectric.buildService(MGService.class).create();
		startService(service, 1, 1);
		NotificationManager nm = (NotificationManager) service.get().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification first = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("今日团购上新", shadowOf(first).getContentTitle().toString());
		assertEquals(mServer.notifyContent, shadowOf(first).getContentText().toString());
		// Tapping the notification leads to the deal list.
		Intent tap = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals(MGTuangouListAct.class.getName(), tap.getComponent().getClassName());

		// Run 2 with unchanged content posts nothing new. After the content changes, run 3 brings
		// the total to 2.
		startService(service, 2, 1);
		mServer.notifyContent = "又有新的团购上线了";
		startService(service, 3, 2);
	}

	@Test
	public void updateDialogYesDownloadsAndHandsThePackageToTheInstaller() throws Exception {
		// The server version "99" brings the update dialog.
		mServer.version = "99";
		MGInitAct act = Robolectric.setupActivity(MGInitAct.class);
		AlertDialog dialog = waitForDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = waitForNextStarted(act);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File file = new File(install.getData().getPath());
		assertEquals("00ku90.apk", file.getName());
		// The file must hold the downloaded bytes, not merely exist.
		assertTrue(file.length() > 0);
	}

	@Test
	public void panelShowsARedBarThenTheSettingScreenAfterTwoSecondsUnlessClosedAndGoesWithIt() throws Exception {
		ShadowWindowManagerImpl.reset();
		ActivityController<MGPanelAct> gone = Robolectric.buildActivity(MGPanelAct.class).setup();
		// This first panel is destroyed at once. If its timed bar still came, the count below
		// would rise by two, not one, and a second setting screen would start.
		gone.destroy();
		ActivityController<MGPanelAct> controller = Robolectric.buildActivity(MGPanelAct.class).setup();
		MGPanelAct act = controller.get();
		WindowManager wm = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
		int windows = ((ShadowWindowManagerImpl) shadowOf(wm)).getViews().size();
		// Nothing has started by 1.9 s; another 0.2 s passes the two-second mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertEquals(null, shadowOf(act).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		List<View> views = ((ShadowWindowManagerImpl) shadowOf(wm)).getViews();
		assertEquals(windows + 1, views.size());
		View panel = views.get(views.size() - 1);
		assertEquals(Color.RED, ((ColorDrawable) panel.getBackground()).getColor());
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) panel.getLayoutParams();
		assertEquals(Gravity.BOTTOM, lp.gravity);
		// The bar is 60 px high and anchored at the bottom.
		assertEquals(60, lp.height);

		Intent setting = waitForStarted(act, MGSettingAct.class);
		// Only one setting screen starts, not one for each panel.
		assertEquals(null, shadowOf(act).getNextStartedActivity());
		MGSettingAct settingAct = Robolectric.buildActivity(MGSettingAct.class, setting).setup().get();
		assertTrue(settingAct.findViewById(R.id.base_title_text) instanceof TextView);
		// The title's back button finishes the setting screen.
		settingAct.findViewById(R.id.base_title_back_btn).performClick();
		assertTrue(settingAct.isFinishing());
		controller.destroy();
		// Destroying the panel must take its bar window away, restoring the count from before it
		// was added.
		assertEquals(windows, ((ShadowWindowManagerImpl) shadowOf(wm)).getViews().size());
	}
}
