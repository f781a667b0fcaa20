/*
 * Drives the free-deal screens against the test server. The first test covers the deal list's
 * free-deal wall: paging to the end, pull-to-refresh, the type and discount popups and the tap
 * through to the detail. The second covers the detail screen: its fields, login then coupon, and
 * the copy-and-buy dialog. The third covers the joined-deals screen, first empty and then after 17
 * deals are joined. Private helpers read fields by reflection and scroll a wall to its end so it
 * asks for its next page. They also wait for item counts or server request counts, which most
 * assertions then compare.
 */
package com.zenvotia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvotia.R;
import com.zenvotia.ServerTestBase;
import com.zenvotia.api.MGApiConst;
import com.zenvotia.api.MGFreedomTuanResolver;
import com.zenvotia.data.MGFreedomData;
import com.zenvotia.utils.MGUtils;
import com.zenvotia.widget.BasePictureWall;
import com.zenvotia.widget.ElasticScrollView;
import com.zenvotia.widget.MGFreeTuanView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/** The free-deal wall tab, free-deal detail and my free deals. */
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class FreeDealsTest extends ServerTestBase {

	/**
	 * Reads a field by name, however private, trying the object's own class first and then each
	 * superclass in turn. A name found in no class ends in a NullPointerException once the walk
	 * passes Object, since the loop has no other stop.
	 */
	private static Object field(Object owner, String name) throws Exception {
		for (Class<?> cls = owner.getClass();; cls = cls.getSuperclass()) {
			try {
				java.lang.reflect.Field f = cls.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// declared further up
			}
		}
	}

	private static void waitForItems(final BasePictureWall wall, final int items) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the exact total of laid-out entries. A count that overshoots never
				// matches, so callers pass the precise number they expect.
				return wall.mListItemTop.size() == items;
			}
		});
	}

	/** Scrolls up a little and on to the end; the wall must then ask the API for its next page, whose answer it takes. */
	private void scrollToEnd(ElasticScrollView scroll, final String api) throws Exception {
		// The count before scrolling lets the wait below demand exactly one new request for the
		// path. Each call therefore needs a request even when that request adds no items.
		final int asked = mServer.count(api);
		// Advances the main looper by 100 ms so work already posted runs before the scroll starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Moving up one pixel before jumping to the end gives the view a real scroll change even
		// when it already sits at the bottom.
		scroll.scrollBy(0, -1);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The wait ends only when the request has been made and the loading footer is hidden
		// again, so the page's answer has been taken.
		final View footer = scroll.findViewById(R.id.wall_progress_ly);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return mServer.count(api) == asked + 1 && footer.getVisibility() == View.GONE;
			}
		});
	}

	/** Scrolls to the end, and pulls down from the top while the next page is still on its way. */
	private static void pullWhileTheNextPageLoads(Activity act, ElasticScrollView scroll) {
		// Same scroll as scrollToEnd but without waiting for the request, so the pull below lands
		// while that request is still pending.
		scroll.scrollBy(0, -1);
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		scroll.scrollTo(0, 0);
		// The swipe starts on the picture wall itself rather than on the scroll view.
		swipe(act, scroll.getPictureWall(), 60, 60, 600);
	}

	private static MGFreedomData.MGFreedomItemData firstFreeDeal() throws Exception {
		// Goes through the app's own network object and parser, so the detail test gets the same
		// first item the wall shows. Element 1 of the answer is the text handed to the parser.
		String[] answer = MGUtils.instance(RuntimeEnvironment.getApplication()).getNetwork().getData(MGApiConst.FREE_TUAN, null);
		return ((MGFreedomData) new MGFreedomTuanResolver().parseData(answer[1])).mListData.get(0);
	}

	/**
	 * Calls the coupon API for a deal id outside any screen, so the deal counts as joined for the
	 * joined-deals test.
	 */
	private static void join(String tuanId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("tuanId", tuanId);
		MGUtils.instance(RuntimeEnvironment.getApplication()).getNetwork().getData(MGApiConst.FREE_TUAN_GET_COUPON, params);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void wallTabPagesFiltersRefreshesAndOpensADeal() throws Exception {
		MGTuangouListAct act = Robolectric.setupActivity(MGTuangouListAct.class);
		act.findViewById(R.id.btn_tomgj).performClick();
		ElasticScrollView scroll = find(act.findViewById(R.id.free_tuan), ElasticScrollView.class);
		BasePictureWall wall = scroll.getPictureWall();
		// The first page holds 15 items.
		waitForItems(wall, 15);
		final View categories = act.findViewById(R.id.welcome_category_ly);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return categories.getVisibility() == View.VISIBLE;
			}
		});

		// Each more-page request adds up to 15 items: 15, then 30, then 36. The fourth request
		// adds nothing, so the wall ends at 36 items after 4 requests.
		scrollToEnd(scroll, "tuan/freetuanmore");
		assertEquals(30, wall.mListItemTop.size());
		scrollToEnd(scroll, "tuan/freetuanmore");
		scrollToEnd(scroll, "tuan/freetuanmore");
		scrollToEnd(scroll, "tuan/freetuanmore");
		assertEquals("the last page came once, and a used-up book brings nothing", 36, wall.mListItemTop.size());
		assertEquals(4, mServer.count("tuan/freetuanmore"));

		// The pull during the pending load resets the wall to its first 15 items. The pending
		// request makes 5 more-page requests in all, and the refresh is the second first-page
		// request.
		pullWhileTheNextPageLoads(act, scroll);
		waitForItems(wall, 15);
		assertEquals(5, mServer.count("tuan/freetuanmore"));
		assertEquals(2, mServer.count("tuan/freetuan"));

		// The free-deal view is read by reflection so pick can watch the mBook of its data, which
		// each popup choice changes.
		final Object freeView = field(act, "mFreedomTuanView");
		// Position 2 of the type popup gives the book "2,2,"; position 2 of the discount popup
		// then gives "2,2,5".
		pick(act, "mListPopType", 2, freeView, "2,2,");
		assertEquals("家居", ((TextView) act.findViewById(R.id.btn_type)).getText().toString());
		pick(act, "mListPopDiscount", 2, freeView, "2,2,5");
		assertEquals("f07", ((MGFreedomData) field(freeView, "mData")).mListData.get(0).mId);
		scrollToEnd(scroll, "tuan/freetuanmore");
		scrollToEnd(scroll, "tuan/freetuanmore");
		scrollToEnd(scroll, "tuan/freetuanmore");
		// 17 = 15 + 2: the first page plus one short page. The remaining two requests add nothing.
		assertEquals("家居 under 5折 has 17 deals, in two pages", 17, wall.mListItemTop.size());

		// After position 1 of the discount popup the wall holds only 2 items.
		pick(act, "mListPopDiscount", 1, freeView, "");
		waitForItems(wall, 2);
		// Five first-page requests so far: the start, the pull, the type pick, the discount pick
		// and this pick. The drag below makes the sixth.
		assertEquals(5, mServer.count("tuan/freetuan"));
		drag(act, wall, 60, 60, 600);
		waitForCount("tuan/freetuan", 6);
		waitForPullLabel(scroll, R.id.textTitle);
		assertEquals("a pull that starts on a picture of a short wall refreshes and opens nothing", null,
				shadowOf(act).getNextStartedActivity());

		// The first item's laid-out rectangle lets a short drag from its centre act as a tap.
		Rect first = ((java.util.List<BasePictureWall.PictureWallItem>) field(wall, "mListData")).get(0).mRect;
		drag(act, wall, first.centerX(), first.centerY(), 4);
		Intent detail = waitForStarted(act, MGFreeTuanDetailAct.class);
		MGFreedomData.MGFreedomItemData item = (MGFreedomData.MGFreedomItemData) detail.getSerializableExtra("data");
		assertEquals("f07", item.mId);

		// made in code, the wall loads as well
		final MGFreeTuanView made = new MGFreeTuanView(act);
		// Starts the first load by hand; isHasData turning true is the only sign checked.
		made.reqInitData();
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return made.isHasData();
			}
		});
	}

	/** Picks an entry of one of the wall's popups, and waits for the first page that it gives. */
	private static void pick(MGTuangouListAct act, String popup, int position, final Object freeView, final String book) throws Exception {
		// mListPopType opens from btn_type, and any other popup name from btn_discount.
		act.findViewById(popup.equals("mListPopType") ? R.id.btn_type : R.id.btn_discount).performClick();
		PopupWindow window = (PopupWindow) field(field(act, popup), "mPopWindow");
		assertTrue(window.isShowing());
		ListView list = find(window.getContentView(), ListView.class);
		// The click passes a freshly made row view for the position, as a real tap would pass the
		// row.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The wait ends once the view's data carries the expected book, so the first page
				// for this choice has been taken.
				return book.equals(((MGFreedomData) field(freeView, "mData")).mBook);
			}
		});
	}

	@Test
	public void freeDealDetailShowsTheItemAndGetsTheCouponAfterLogin() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MGFreeTuanDetailAct.class);
		// The detail gets the parsed first deal under KEY_DATA, as the wall passes it.
		intent.putExtra(MGFreeTuanDetailAct.KEY_DATA, firstFreeDeal());
		final MGFreeTuanDetailAct act = Robolectric.buildActivity(MGFreeTuanDetailAct.class, intent).setup().get();
		assertEquals("纯色针织开衫", text(act, R.id.free_tuan_detail_summary));
		assertEquals("￥39", text(act, R.id.free_tuan_detail_now_price));
		assertEquals("2.5折", text(act, R.id.free_tuan_detail_dicount));
		assertEquals("包邮", text(act, R.id.free_tuan_detail_free_post));
		assertEquals("人气812", text(act, R.id.free_tuan_join_person));
		assertEquals("原价 : 158元", text(act, R.id.free_tuan_old_price));
		// Only the label prefix is checked, since the remaining time depends on the clock.
		assertTrue(text(act, R.id.detail_leave_time).startsWith("剩余时间:"));

		// Asking for the coupon while logged out starts the login screen first.
		act.findViewById(R.id.detail_to_get_coupon).performClick();
		Intent login = waitForStarted(act, MGLoginAct.class);
		registerAndLogin("free_user", "secret");
		// Feeding RESULT_OK back after logging in on the server lets the screen go on to fetch the
		// coupon.
		shadowOf(act).receiveResult(login, Activity.RESULT_OK, null);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return act.findViewById(R.id.detail_coupon_ly).getVisibility() == View.VISIBLE;
			}
		});
		String code = text(act, R.id.detail_coupon);
		assertTrue(code.startsWith("ZV"));

		act.findViewById(R.id.detail_statu).performClick();
		// The status button opens a dialog whose positive button copies the coupon code to the
		// clipboard and then opens the web view on the item's link.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the main looper so the work posted by the button has run before the clipboard is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		ClipboardManager clipboard = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		Intent buy = waitForStarted(act, MGWebViewAct.class);
		assertEquals("http://item.shop.example/item/f01", buy.getStringExtra("url"));
	}

	@Test
	public void myFreeDealsShowNoneThenTheJoinedOnesPageByPage() throws Exception {
		registerAndLogin("my_free_user", "secret");
		final MGMyFreeTuanAct empty = Robolectric.setupActivity(MGMyFreeTuanAct.class);
		waitForCount("tuan/freetuanme", 1);
		// The empty screen shows mHasNoDataIv once its first request comes back with nothing.
		final View none = (View) field(empty, "mHasNoDataIv");
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return none.getVisibility() == View.VISIBLE;
			}
		});
		ElasticScrollView emptyWall = find(empty.getWindow().getDecorView(), ElasticScrollView.class);
		drag(empty, emptyWall, 100, 100, 600);
		// A pull on the empty wall still makes a second request.
		waitForCount("tuan/freetuanme", 2);
		waitForPullLabel(emptyWall, R.id.textTitle);

		for (int i = 1; i <= 17; i++) {
			// Joins f01 to f17 in turn, which gives 17 joined deals, so the new screen needs two
			// pages.
			join(String.format("f%02d", i));
		}
		MGMyFreeTuanAct act = Robolectric.setupActivity(MGMyFreeTuanAct.class);
		ElasticScrollView scroll = find(act.getWindow().getDecorView(), ElasticScrollView.class);
		waitForItems(scroll.getPictureWall(), 15);
		scrollToEnd(scroll, "tuan/freetuanme");
		scrollToEnd(scroll, "tuan/freetuanme");
		scrollToEnd(scroll, "tuan/freetuanme");
		assertEquals("17 joined deals come once, in two pages", 17, scroll.getPictureWall().mListItemTop.size());
		pullWhileTheNextPageLoads(act, scroll);
		waitForItems(scroll.getPictureWall(), 15);
		// 8 requests in all: 2 from the empty screen, then the first page, 3 more-page requests,
		// the one pending at the pull and the refresh.
		assertEquals(8, mServer.count("tuan/freetuanme"));
		waitForPullLabel(scroll, R.id.textTitle);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}
