package com.zenvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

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

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app against the server replacement in stubs/, reached through the JVM's HTTP proxy
 * setting, and resets the app's singletons after each test so that the next one starts clean.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected StubServer mServer;

	@Before
	public void startServer() throws Exception {
		mServer = new StubServer();
		mServer.useAsProxy();
	}

	@After
	public void stopServerAndResetSingletons() throws Exception {
		mServer.stop();
		String[][] singletons = { { "utils.MGUtils", "sUtils" }, { "api.MGApi", "mApi" },
				{ "utils.MGNetwork", "mNetwork" }, { "utils.MGFileCacheManager", "mManager" },
				{ "utils.MGPreferenceManager", "mManager" }, { "utils.MGUserManager", "mManager" },
				{ "utils.MGScreenTools", "mScreenTools" } };
		for (String[] s : singletons) {
			java.lang.reflect.Field f = Class.forName("com.zenvotia." + s[0]).getDeclaredField(s[1]);
			f.setAccessible(true);
			f.set(null, null);
		}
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
