package com.zenvotia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.zenvotia.ServerTestBase;
import com.zenvotia.data.MGCategoryData;
import com.zenvotia.data.MGFreedomData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PictureWallTest extends ServerTestBase {

	private static MGFreedomData.MGFreedomItemData item(String id, String picUrl) {
		MGFreedomData.MGFreedomItemData item = new MGFreedomData.MGFreedomItemData();
		item.mId = id;
		item.mPicUrl = picUrl;
		item.mDiscount = "2.5";
		return item;
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void sizesComeFromTheUrlAndItemsGoToTheShortestColumn() {
		Activity act = Robolectric.setupActivity(Activity.class);
		MGFreedomData data = new MGFreedomData();
		String[] sizes = { "400x600", "400x400", "400x800", "400x200", "400x400" };
		for (int i = 0; i < sizes.length; i++) {
			data.mListData.add(item("f" + i, "http://img.tuan.example/free/f" + i + "_" + sizes[i] + ".jpg_200x100.jpg"));
		}
		data.mListData.add(item("plain", "http://img.tuan.example/free/plain.jpg"));
		ArrayList<BasePictureWall.PictureWallItem> items = new PictureWallCtrl(act, null).formatPicWallData(data);
		assertEquals(200, items.get(0).mWidth);
		assertEquals(300, items.get(0).mHeight);
		assertEquals(0, items.get(5).mWidth);
		assertEquals(0, items.get(5).mHeight);
		assertEquals("2.5 折", items.get(0).mDiscount);
		assertEquals(4, items.get(4).mIndex);
		items.remove(5);

		ElasticScrollView scroll = new ElasticScrollView(act, null);
		act.setContentView(scroll);
		final List<Integer> clicked = new ArrayList<Integer>();
		BasePictureWall wall = scroll.getPictureWall();
		wall.setOnItemClickListener(new BasePictureWall.OnPicItemClickListener() {
			public void onItemClick(int index) {
				clicked.add(index);
			}
		});
		scroll.initData(items);
		int w = wall.getItemWidth();
		// heights 1.5w, w, 2w: item 3 goes under the shortest (column 1), item 4 under column 0
		assertEquals(Arrays.asList(0, 0, 0, w + 8, (int) (w * 1.5f) + 8), wall.mListItemTop);
		assertTrue("the third column ends inside the screen", items.get(2).mRect.right <= act.getResources().getDisplayMetrics().widthPixels);

		tap(wall, w + w / 2, w + 8 + 5);
		tap(wall, w + 2, 5);
		assertEquals("the second tap fell in the gap between columns", Arrays.asList(3), clicked);

		shadowOf(Looper.getMainLooper()).idle();
		wall.clear();
		swipe(act, wall, w + w / 2, w + 8 + 5, 4);
		assertEquals("a tap on the emptied wall opens nothing", Arrays.asList(3), clicked);
	}

	private static void tap(BasePictureWall wall, int x, int y) {
		long t = SystemClock.uptimeMillis();
		wall.onTouch(wall, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		wall.onTouch(wall, MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void popupReportsOnlyANewSelection() {
		Activity act = Robolectric.setupActivity(Activity.class);
		MGListPopWindow pop = new MGListPopWindow(act);
		ArrayList<MGCategoryData.CategoryData> cats = new ArrayList<MGCategoryData.CategoryData>();
		for (String name : new String[] { "全部", "服饰", "家居" }) {
			MGCategoryData.CategoryData cat = new MGCategoryData.CategoryData();
			cat.mId = String.valueOf(cats.size());
			cat.mName = name;
			cats.add(cat);
		}
		pop.setAdapter(cats);
		pop.setAdapter(new ArrayList<MGCategoryData.CategoryData>());
		final List<String> picked = new ArrayList<String>();
		pop.setOnItemClick(new MGListPopWindow.OnItemClick() {
			public void itemClick(MGCategoryData.CategoryData cat) {
				picked.add(cat.mName);
			}
		});
		pop.showPop(act.getWindow().getDecorView(), 0, 0);
		ListView list = findList(pop);
		assertEquals(3, list.getAdapter().getCount());
		for (int position : new int[] { 0, 2, 2, 1 }) {
			list.performItemClick(null, position, position);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Arrays.asList("家居", "服饰"), picked);
	}

	private static ListView findList(MGListPopWindow pop) {
		try {
			java.lang.reflect.Field f = MGListPopWindow.class.getDeclaredField("mListView");
			f.setAccessible(true);
			return (ListView) f.get(pop);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
