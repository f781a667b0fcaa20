/*
 * Checks the deal detail screen against the test server. For deal t1001 it covers the prices,
 * discount, join count and countdown, then login followed by the coupon, and the link to more
 * detail. For the sold-out deal t1003 it checks that the button asks for nothing and that the
 * countdown stops with the screen. open builds the activity with an id and a type and returns its
 * controller only once the summary text has arrived, so every later check sees a loaded deal.
 */
package com.zenvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MGGoodDetailActTest extends ServerTestBase {

	private static ActivityController<MGGoodDetailAct> open(String id, int type) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MGGoodDetailAct.class);
		intent.putExtra(MGGoodDetailAct.KEY_ID, id);
		intent.putExtra("type", type);
		ActivityController<MGGoodDetailAct> controller = Robolectric.buildActivity(MGGoodDetailAct.class, intent).setup();
		final MGGoodDetailAct act = controller.get();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return text(act, R.id.detail_summary).length() > 0;
			}
		});
		return controller;
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void detailShowsTheDealAndTheCouponNeedsLoginFirst() throws Exception {
		final MGGoodDetailAct act = open("t1001", MGGoodDetailAct.TYPE_TAOBAO).get();
		assertEquals("￥59.00", text(act, R.id.detail_now_price));
		// The old price must carry exactly one strike-through span over its text.
		Spanned old = (Spanned) ((TextView) act.findViewById(R.id.detail_old_price)).getText();
		assertEquals("￥199.00", old.toString());
		assertEquals(1, old.getSpans(0, old.length(), StrikethroughSpan.class).length);
		assertEquals("3.0折", text(act, R.id.detail_discount));
		assertEquals("1283人已参加", text(act, R.id.detail_join_person));
		// t1001 ends in two days at 12:30, an hour that a 12-hour clock reads as 00:30
		Matcher left = Pattern.compile("剩余时间:(\\d+)时(\\d+)分(\\d+)秒").matcher(text(act, R.id.detail_leave_time));
		assertTrue(left.matches());
		Calendar end = Calendar.getInstance();
		end.add(Calendar.DATE, 2);
		// The expected end is 12:30:00 two days from today.
		end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH), end.get(Calendar.DATE), 12, 30, 0);
		// Converts the shown hours, minutes and seconds to milliseconds: 47时30分0秒 gives
		// (47*60+30)*60*1000 = 171000000.
		long shown = ((Long.parseLong(left.group(1)) * 60 + Long.parseLong(left.group(2))) * 60 + Long.parseLong(left.group(3))) * 1000;
		// The one-minute tolerance covers the time between the screen's reading of the clock and
		// this one.
		assertEquals(end.getTimeInMillis() - System.currentTimeMillis(), shown, 60000);
		ImageView step = (ImageView) act.findViewById(R.id.detail_buy_step);
		// For TYPE_TAOBAO the buy-steps image must come from taobao_step.
		assertEquals(R.drawable.taobao_step, shadowOf(step.getDrawable()).getCreatedFromResId());

		act.findViewById(R.id.detail_statu).performClick();
		Intent login = waitForStarted(act, MGLoginAct.class);

		registerAndLogin("coupon_user", "secret");
		// RESULT_OK from the login screen makes the screen fetch the coupon by itself.
		shadowOf(act).receiveResult(login, Activity.RESULT_OK, null);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return act.findViewById(R.id.detail_coupon_ly).getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(text(act, R.id.detail_coupon).startsWith("ZV"));
		// Exactly one coupon request, the one made after login.
		assertEquals(1, mServer.count("tuan/getcoupon"));

		act.findViewById(R.id.detail_to_more_ly).performClick();
		Intent more = waitForStarted(act, MGWebViewAct.class);
		assertEquals("http://item.shop.example/detail/t1001", more.getStringExtra("url"));
	}

	@Test
	public void soldOutDealShowsSoldOutAsksForNoCouponAndItsCountdownEndsWithTheScreen() throws Exception {
		registerAndLogin("sold_out_user", "secret");
		ActivityController<MGGoodDetailAct> controller = open("t1003", MGGoodDetailAct.TYPE_TAOBAO);
		MGGoodDetailAct act = controller.get();
		ImageView statu = (ImageView) act.findViewById(R.id.detail_statu);
		assertEquals(R.drawable.btn_soldout, shadowOf(statu.getDrawable()).getCreatedFromResId());
		// Even logged in, tapping the sold-out status makes no coupon request and starts no
		// screen.
		statu.performClick();
		assertEquals(0, mServer.count("tuan/getcoupon"));
		assertEquals(null, shadowOf(act).getNextStartedActivity());

		// Once the screen is closed, its countdown ticks no more.
		TextView left = (TextView) act.findViewById(R.id.detail_leave_time);
		controller.pause().stop().destroy();
		// The text is blanked after destroy; a countdown still running would write it again during
		// the 1.5 s wait.
		left.setText("");
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", left.getText().toString());
	}
}
