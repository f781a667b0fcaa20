/*
 * Checks helpers that need no server answers: picture sizes read from URLs, time splitting and
 * parsing, the MD5 name of cached files, string checks, linked-area grouping, touch scrolling of a
 * layout and a badge count, each on a bare Robolectric Activity.
 */
package com.zenvotia.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.ServerTestBase;
import com.zenvotia.activity.MGPaipaiListView;
import com.zenvotia.widget.MGBottomBtn;
import com.zenvotia.widget.MGLinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.MessageDigest;
import java.util.Calendar;

/** The helpers that stand on their own work as written. */
public class HelpersTest extends ServerTestBase {

	@Test
	public void screenTimeAndStringHelpers() throws Exception {
		Activity act = Robolectric.setupActivity(Activity.class);
		MGUtils utils = MGUtils.instance(act);
		MGScreenTools screen = utils.getScreenTools();
		int[] xy = new int[2];
		// The size is read from the WxH suffix of the file name.
		screen.getWidthHeight("http://p.example/a_300x200.jpg", xy);
		assertArrayEquals(new int[] { 300, 200 }, xy);
		// With two suffixes the last one, 150x100, wins, and getRealWidth reads it too; a name
		// without a suffix gives -1.
		screen.getWidthHeightLast("http://p.example/a_300x200.jpg_150x100.jpg", xy);
		assertArrayEquals(new int[] { 150, 100 }, xy);
		assertEquals(150, screen.getRealWidth("http://p.example/a_300x200.jpg_150x100.jpg"));
		assertEquals(-1, screen.getRealWidth("http://p.example/a.jpg"));
		assertEquals(240, screen.getItemHeight(360, 720, 480));
		assertEquals(100 * screen.getScreenWidth() / 480, screen.get480Height(100));

		MGTimeUtil time = utils.getTimeUtil();
		// 90061000 ms is 90061 s: 25 hours (90000 s) plus 61 s, so 1 minute and 1 second; hours
		// are not wrapped at 24.
		assertEquals("25", time.getHour(90061000));
		assertEquals("01", time.getMinute(90061000));
		assertEquals("01", time.getSecond(90061000));
		Calendar end = Calendar.getInstance();
		end.setTime(time.str2Date("2026-12-16 11:30:05"));
		assertEquals(11, end.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, end.get(Calendar.MINUTE));
		assertNull(time.str2Date("soon"));

		StringBuilder unpadded = new StringBuilder();
		// toHexString drops the leading zero of bytes below 0x10, so the expected name may be
		// shorter than 32 characters; MGFileCacheManager names its cache files by this exact form.
		for (byte b : MessageDigest.getInstance("MD5").digest("http://p.example/a.jpg".getBytes())) {
			unpadded.append(Integer.toHexString(0xFF & b));
		}
		assertEquals(unpadded.toString(), utils.toMd5("http://p.example/a.jpg"));
		assertFalse(utils.checkString(""));
		assertTrue(utils.checkString(" "));
		assertNull(utils.getRoundedCornerBitmap(null, 10));
	}

	@Test
	public void linkAreasLayoutScrollAndBadge() {
		Activity act = Robolectric.setupActivity(Activity.class);
		int[][] area = { { 1, 1, 0 }, { 0, 1, 0 }, { 0, 0, 1 } };
		// Only cells touching by a side join: the top-left three make one area and the diagonal
		// corner cell another, so the sizes are 3 and 1.
		assertEquals("[3, 1]", sizes(new MGPaipaiListView(act).parseLinkArea(area)));
		// one area that bends back up and to the left from where it is first met
		int[][] bent = { { 0, 0, 1 }, { 0, 0, 1 }, { 1, 1, 1 }, { 1, 0, 0 } };
		assertEquals("[6]", sizes(new MGPaipaiListView(act).parseLinkArea(bent)));

		MGLinearLayout layout = new MGLinearLayout(act);
		long t = SystemClock.uptimeMillis();
		// A move 20 pixels up is not intercepted, yet the layout scrolls by the same 20.
		assertFalse(layout.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 300, 0)));
		assertFalse(layout.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 280, 0)));
		assertEquals(20, layout.getScrollY());

		MGBottomBtn btn = new MGBottomBtn(act, null);
		TextView count = (TextView) btn.findViewById(R.id.bottom_btn_count);
		// Up to 1000 the count shows as is and above it an ellipsis; 0 hides the count and clears
		// hasCInfo.
		btn.setIconCount(1000);
		assertEquals("1000", count.getText().toString());
		assertTrue(btn.hasCInfo());
		btn.setIconCount(1001);
		assertEquals("...", count.getText().toString());
		btn.setIconCount(0);
		assertEquals(View.GONE, count.getVisibility());
		assertFalse(btn.hasCInfo());
	}

	private static String sizes(java.util.List<? extends java.util.List<?>> areas) {
		StringBuilder sb = new StringBuilder("[");
		for (java.util.List<?> a : areas) {
			sb.append(sb.length() > 1 ? ", " : "").append(a.size());
		}
		return sb.append(']').toString();
	}
}
