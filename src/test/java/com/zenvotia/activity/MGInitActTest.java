/*
 * Covers the start screen's four paths, each set up through the test server's fields before the
 * activity is created. With the same version it goes on to the deal list and finishes. With a
 * different server version it raises an update dialog, whose negative button still leads to the
 * list. With an update URL it opens the web view titled for updating. With no active network it
 * shows a toast and starts nothing.
 */
package com.zenvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenvotia.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MGInitActTest extends ServerTestBase {

	@Test
	public void sameVersionGoesStraightToTheDealList() throws Exception {
		MGInitAct act = Robolectric.setupActivity(MGInitAct.class);
		waitForStarted(act, MGTuangouListAct.class);
		// Going on to the list also finishes the start screen.
		assertTrue(act.isFinishing());
	}

	@Test
	public void newerServerVersionAsksToUpdateAndNoGoesToTheList() throws Exception {
		mServer.version = "21";
		MGInitAct act = Robolectric.setupActivity(MGInitAct.class);
		AlertDialog dialog = waitForDialog();
		assertEquals("系统检测到新版本是否更新", shadowOf(dialog).getTitle().toString());
		// Declining the update does not stop the app from going on to the list.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForStarted(act, MGTuangouListAct.class);
	}

	@Test
	public void updateUrlOpensTheWebView() throws Exception {
		mServer.updateUrl = "http://update.example/page";
		MGInitAct act = Robolectric.setupActivity(MGInitAct.class);
		Intent web = waitForStarted(act, MGWebViewAct.class);
		assertEquals("请更新", web.getStringExtra("title"));
		assertEquals("http://update.example/page", web.getStringExtra("url"));
		assertTrue(act.isFinishing());
	}

	@Test
	public void offlineShowsAToast() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the screen sees as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		MGInitAct act = Robolectric.setupActivity(MGInitAct.class);
		assertEquals("亲你的网络没连上", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(act).getNextStartedActivity());
	}
}
