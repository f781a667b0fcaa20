package com.zenvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvotia.api.MGApiConst;
import com.zenvotia.api.MGLoginResolver;
import com.zenvotia.data.MGUserData;
import com.zenvotia.utils.MGUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app against the server replacement in stubs/, reached through the JVM's HTTP proxy
 * setting, and resets the app's singletons before each test so that it starts clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected StubServer mServer;

	@Before
	public void resetSingletonsAndStartServer() throws Exception {
		// Reset here, not after the test: a picture loader of the last test may still call MGUtils
		// and set them again with that test's context. Then MGUtils is made as MGApp.onCreate does.
		String[][] singletons = { { "utils.MGUtils", "sUtils" }, { "api.MGApi", "mApi" },
				{ "utils.MGNetwork", "mNetwork" }, { "utils.MGFileCacheManager", "mManager" },
				{ "utils.MGPreferenceManager", "mManager" }, { "utils.MGUserManager", "mManager" },
				{ "utils.MGScreenTools", "mScreenTools" } };
		for (String[] s : singletons) {
			java.lang.reflect.Field f = Class.forName("com.zenvotia." + s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
		MGUtils.instance(RuntimeEnvironment.getApplication());
		mServer = new StubServer();
		mServer.useAsProxy();
	}

	@After
	public void stopServer() {
		mServer.stop();
	}

	/** Runs the main looper until the condition holds, while the app's threads talk to the server. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Waits for the server replacement to have answered the API this many times. */
	protected void waitForCount(final String api, final int count) throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return mServer.count(api) == count;
			}
		});
	}

	/** Waits for the pull header to close: its label is back at "pull to refresh". */
	protected static void waitForPullLabel(View header, int labelId) throws Exception {
		final TextView label = (TextView) header.findViewById(labelId);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return label.getText().toString().equals("下拉可以刷新");
			}
		});
	}

	/** Waits for the app to show a dialog, and gives it. */
	protected static AlertDialog waitForDialog() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the activity to start another one, and gives its intent. */
	protected static Intent waitForNextStarted(final Activity from) throws Exception {
		final Intent[] started = new Intent[1];
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(from).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Waits for the activity to start the next one, which must be of the given class. */
	protected static Intent waitForStarted(Activity from, Class<?> cls) throws Exception {
		Intent started = waitForNextStarted(from);
		assertNotNull(started.getComponent());
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Registers a new account through the app's network and login resolver, and logs it in. */
	protected MGUserData registerAndLogin(String uname, String password) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uname", uname);
		params.put("email", uname + "@mail.example");
		params.put("password", password);
		MGUtils utils = MGUtils.instance(RuntimeEnvironment.getApplication());
		String[] answer = utils.getNetwork().getData(MGApiConst.SIGNUP, params);
		MGUserData user = new MGLoginResolver().parseData(answer[1]);
		utils.getUserManager().login(user);
		return user;
	}

	/** A finger on the activity's window: down at (x, y) of the view, moved down by dy in ten steps, then up. */
	protected static void drag(Activity act, View view, int x, int y, int dy) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		swipe(act, view, x, y, dy);
	}

	/** The same finger at once, while what has reached the app and not yet been taken in waits. */
	protected static void swipe(Activity act, View view, int x, int y, int dy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			act.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, action, at[0] + x, at[1] + y + dy * Math.min(i, 10) / 10, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T find(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), cls);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
