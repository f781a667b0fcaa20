/*
 * Exercises the deal list's tabs. The first tab's rows are checked, and a tap on one opens the
 * detail with TYPE_TAOBAO; the paipai tab opens it with TYPE_PAIPAI. Further tests cover
 * pull-to-refresh with and without a network, the quit dialog on back, and the refresh after the
 * screen has been stopped for over three hours. listOf finds the ElasticListView inside the tab's
 * child of main_body, and waitForRows waits on that list's adapter count.
 */
package com.zenvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.ServerTestBase;
import com.zenvotia.widget.ElasticListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

public class MGTuangouListActTest extends ServerTestBase {

	private static ListView listOf(MGTuangouListAct act, int tab) {
		ViewGroup body = (ViewGroup) act.findViewById(R.id.main_body);
		return find(body.getChildAt(tab), ElasticListView.class);
	}

	private static void waitForRows(final ListView list, final int rows) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter holds one row more than there are deals, so 5 deals make a count of
				// 6.
				return list.getAdapter().getCount() == rows + 1;
			}
		});
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void taobaoRowsShowPricesAndOpenTheDetail() throws Exception {
		MGTuangouListAct act = Robolectric.setupActivity(MGTuangouListAct.class);
		ListView list = listOf(act, 0);
		waitForRows(list, 5);
		assertEquals(View.VISIBLE, list.getVisibility());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("夏季新款棉麻印花连衣裙，透气舒适，多色可选", text(row, R.id.good_item_summary));
		// The price and the old price use different yen signs and decimals, so each is matched
		// exactly as the row formats it.
		assertEquals("¥59.0", text(row, R.id.good_item_price));
		assertEquals("￥199.00", text(row, R.id.good_item_old_price));
		Spanned old = (Spanned) ((TextView) row.findViewById(R.id.good_item_old_price)).getText();
		assertEquals(1, old.getSpans(0, old.length(), StrikethroughSpan.class).length);
		assertEquals("3.0折", text(row, R.id.good_item_discount));
		assertEquals("1283人已参加", text(row, R.id.good_item_join_person));

		// A short drag on the third visible child acts as a tap and opens t1002.
		drag(act, list.getChildAt(2), 50, 30, 4);
		Intent detail = waitForStarted(act, MGGoodDetailAct.class);
		assertEquals("t1002", detail.getStringExtra(MGGoodDetailAct.KEY_ID));
		assertEquals(MGGoodDetailAct.TYPE_TAOBAO, detail.getIntExtra("type", -1));
	}

	@Test
	public void paipaiTabLoadsItsDealsAndOpensPaipaiDetail() throws Exception {
		MGTuangouListAct act = Robolectric.setupActivity(MGTuangouListAct.class);
		waitForRows(listOf(act, 0), 5);
		act.findViewById(R.id.btn_paipai).performClick();
		ListView list = listOf(act, 1);
		waitForRows(list, 4);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("¥35.0", text(row, R.id.good_item_price));
		assertEquals("3.9折", text(row, R.id.good_item_discount));
		// Here the row is tapped through performItemClick; position 1 opens p2001.
		list.performItemClick(row, 1, 1);
		Intent detail = waitForStarted(act, MGGoodDetailAct.class);
		assertEquals("p2001", detail.getStringExtra(MGGoodDetailAct.KEY_ID));
		assertEquals(MGGoodDetailAct.TYPE_PAIPAI, detail.getIntExtra("type", -1));
	}

	@Test
	public void pullingTheListDownReloadsItAndOpensNothingEvenAfterACancelledRetry() throws Exception {
		MGTuangouListAct act = Robolectric.setupActivity(MGTuangouListAct.class);
		ListView list = listOf(act, 0);
		waitForRows(list, 5);
		int before = mServer.count("tuan/tuan");
		// A long drag down from near the top refreshes, adding one first-page request, and opens
		// no deal.
		drag(act, list, 100, 10, 400);
		waitForCount("tuan/tuan", before + 1);
		assertNull("a pull opens no deal", shadowOf(act).getNextStartedActivity());

		ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no network the pull raises a dialog. Its negative button cancels the retry, and the
		// saved network is restored before the next pull.
		shadowOf(cm).setActiveNetworkInfo(null);
		drag(act, list, 100, 10, 400);
		waitForDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(cm).setActiveNetworkInfo(network);
		drag(act, list, 100, 10, 400);
		// Only the pulls made with a network count, so the total rises by 2, not 3.
		waitForCount("tuan/tuan", before + 2);
		// Waits for the pull header's label before checking that nothing was started.
		waitForPullLabel(list, R.id.pull_to_refresh_text);
		assertNull(shadowOf(act).getNextStartedActivity());
	}

	@Test
	public void backKeyAsksBeforeQuitting() throws Exception {
		MGTuangouListAct act = Robolectric.setupActivity(MGTuangouListAct.class);
		// onKeyDown must consume back and ask first rather than quit at once.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认退出优品汇团购吗？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The negative answer leaves the activity open.
		assertFalse(act.isFinishing());
	}

	@Test
	public void comingBackAfterThreeHoursRefreshesTheTab() throws Exception {
		ActivityController<MGTuangouListAct> controller = Robolectric.buildActivity(MGTuangouListAct.class).setup();
		waitForRows(listOf(controller.get(), 0), 5);
		int before = mServer.count("tuan/tuan");
		controller.pause().stop();
		java.lang.reflect.Field stopTime = MGTuangouListAct.class.getDeclaredField("mOnStopTime");
		stopTime.setAccessible(true);
		// Sets the stop time by reflection to 3 h 1 min ago, just past three hours, so the restart
		// sees the tab as stale without a real wait.
		stopTime.setLong(controller.get(), System.currentTimeMillis() - Duration.ofHours(3).plusMinutes(1).toMillis());
		controller.restart().start().resume();
		// One more request shows that the restart refreshed the first tab.
		waitForCount("tuan/tuan", before + 1);
	}
}
