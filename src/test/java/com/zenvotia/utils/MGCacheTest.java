package com.zenvotia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zenvotia.ServerTestBase;
import com.zenvotia.app.MGConst;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

public class MGCacheTest extends ServerTestBase {

	@Test
	public void fileCacheRoundTripsAPictureByUrlAndReadsAssets() throws Exception {
		MGFileCacheManager files = MGUtils.instance(RuntimeEnvironment.getApplication()).getFileCacheManager();
		String url = "http://img.tuan.example/cache/round_trip_20x15.jpg";
		assertNull(files.getBitmapFromSD(null, MGConst.PICTURE_WALL_DIR, url));
		files.writeBtimapToSD(null, MGConst.PICTURE_WALL_DIR, url,
				Bitmap.createBitmap(20, 15, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
		Bitmap read = files.getBitmapFromSD(null, MGConst.PICTURE_WALL_DIR, url);
		assertNotNull(read);
		assertEquals(20, read.getWidth());
		assertEquals(15, read.getHeight());
		assertNull(files.getBitmapFromSD(null, MGConst.PICTURE_WALL_DIR, url + "?other"));
		assertTrue(files.readAssets("mogujie_net_protocol").startsWith("样例站网络服务协议"));
	}

	/** The same round trip in the start's graphics mode, where reading a file needs java.io opened to Robolectric. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fileCacheRoundTripsUnderNativeGraphics() throws Exception {
		fileCacheRoundTripsAPictureByUrlAndReadsAssets();
	}

	@Test
	public void bitmapPoolKeepsCountPlusOneAndEvictsTheLeastRecentlyUsed() {
		MGBitmapPool pool = MGBitmapPool.instance(RuntimeEnvironment.getApplication(), 2);
		final List<String> recycled = new ArrayList<String>();
		pool.setRecycleListener(new MGBitmapPool.OnRecycleListener() {
			public void onRecycyle(String url) {
				recycled.add(url);
			}
		});
		Bitmap a = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		pool.addBitmap("a", a);
		pool.addBitmap("b", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		pool.addBitmap("c", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		assertSame(a, pool.getBitmap("a"));
		pool.addBitmap("d", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		assertEquals("[b]", recycled.toString());
		assertNull(pool.getBitmap("b"));
		assertNotNull(pool.getBitmap("a"));
		assertNotNull(pool.getBitmap("c"));
		assertNotNull(pool.getBitmap("d"));
	}
}
