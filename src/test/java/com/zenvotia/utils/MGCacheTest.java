/*
 * Checks the picture caches: the file cache stores and finds a picture by its URL and reads
 * assets, and the bitmap pool keeps a bounded set of recently used pictures. A flood of requests
 * to the pool, made while a local picture server holds every answer, must neither throw nor stop
 * any URL from being fetched again.
 */
package com.zenvotia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.zenvotia.ServerTestBase;
import com.zenvotia.app.MGConst;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class MGCacheTest extends ServerTestBase {

	@Test
	public void fileCacheRoundTripsAPictureByUrlAndReadsAssets() throws Exception {
		MGFileCacheManager files = MGUtils.instance(RuntimeEnvironment.getApplication()).getFileCacheManager();
		String url = "http://img.tuan.example/cache/round_trip_20x15.jpg";
		// The read before the write must find no file, so a miss gives null rather than throwing.
		assertNull(files.getBitmapFromSD(null, MGConst.PICTURE_WALL_DIR, url));
		files.writeBitmapToSD(null, MGConst.PICTURE_WALL_DIR, url,
				Bitmap.createBitmap(20, 15, Bitmap.Config.ARGB_8888), Bitmap.CompressFormat.PNG);
		Bitmap read = files.getBitmapFromSD(null, MGConst.PICTURE_WALL_DIR, url);
		assertNotNull(read);
		assertEquals(20, read.getWidth());
		assertEquals(15, read.getHeight());
		// Any change to the URL gives a different hash and so a different file, so even a suffix
		// on the same address misses.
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
		// With a count of 2 the pool holds three pictures: a, b and c all stay until a fourth is
		// added.
		MGBitmapPool pool = MGBitmapPool.instance(RuntimeEnvironment.getApplication(), 2);
		final List<String> recycled = new ArrayList<String>();
		pool.setRecycleListener(new MGBitmapPool.OnRecycleListener() {
			public void onRecycle(String url) {
				recycled.add(url);
			}
		});
		Bitmap a = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		pool.addBitmap("a", a);
		pool.addBitmap("b", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		pool.addBitmap("c", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// Reading a makes it the most recently used, so b is the oldest when d comes in, and b is
		// the one evicted and reported to the listener.
		assertSame(a, pool.getBitmap("a"));
		pool.addBitmap("d", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		assertEquals("[b]", recycled.toString());
		assertNull(pool.getBitmap("b"));
		assertNotNull(pool.getBitmap("a"));
		assertNotNull(pool.getBitmap("c"));
		assertNotNull(pool.getBitmap("d"));
	}

	/** A flood of picture requests while the pictures are slow: none throws, and once the fetches are over each can be asked for again. */
	@Test
	public void picturesDroppedFromFullQueuesCanBeAskedForAgain() throws Exception {
		final CountDownLatch slow = new CountDownLatch(1);
		final AtomicInteger answered = new AtomicInteger();
		// Port 0 on the loopback address takes any free port; the cached thread pool gives each
		// held request its own thread.
		HttpServer pictures = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		pictures.setExecutor(Executors.newCachedThreadPool());
		pictures.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					// Every answer waits for the latch, so all fetches stay pending while the
					// requests pile up.
					slow.await();
				} catch (InterruptedException e) {
					return;
				}
				answered.incrementAndGet();
				// 404 with no body, so no URL yields a picture.
				ex.sendResponseHeaders(404, -1);
				ex.close();
			}
		});
		pictures.start();
		try {
			MGBitmapPool pool = MGBitmapPool.instance(RuntimeEnvironment.getApplication(), 30);
			String base = "http://localhost:" + pictures.getAddress().getPort() + "/flood/";
			// Faster than files are read, then past more pictures than the fetch queue holds.
			for (int i = 0; i < 300; i++) {
				pool.reqBitmap(base + i, false);
			}
			for (int i = 300; i < 600; i++) {
				pool.reqBitmap(base + i, false);
				Thread.sleep(1);
			}
			// Releasing the latch lets every held request answer.
			slow.countDown();
			// last[0] is the previous answer count and last[1] how many polls in a row saw it
			// unchanged; 30 quiet polls mean the fetches are over.
			final int[] last = { -1, 0 };
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					last[1] = last[0] == answered.get() ? last[1] + 1 : 0;
					last[0] = answered.get();
					return last[1] == 30;
				}
			});
			// Asking for all 600 again must reach the server exactly 600 more times: each URL,
			// whether dropped or failed before, is fetched once more.
			for (int i = 0; i < 600; i++) {
				pool.reqBitmap(base + i, false);
				Thread.sleep(1);
			}
			waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return answered.get() == last[0] + 600;
				}
			});
		} finally {
			pictures.stop(0);
		}
	}
}
