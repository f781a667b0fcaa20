/*
 * Checks what starting the app schedules. After the main looper runs the pending start work, a
 * repeating alarm must target MGService, and the static device fields must hold their resource
 * defaults.
 */
package com.zenvotia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.zenvotia.app.MGApp;
import com.zenvotia.utils.MGService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class AppStartTest extends ServerTestBase {

	@Test
	public void startBroadcastReachesBootReceiverWhichSchedulesTheService() {
		long before = System.currentTimeMillis();
		// Runs what app start queued on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
		MGApp app = (MGApp) RuntimeEnvironment.getApplication();

		AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertNotNull("MGBootReceiver set no alarm", alarm);
		assertEquals(AlarmManager.RTC, alarm.getType());
		// The alarm repeats every two hours: 2 × 60 × 60 × 1000 = 7,200,000 ms.
		assertEquals(2 * 60 * 60 * 1000L, alarm.getIntervalMs());
		// The first run is about ten seconds after start, so the trigger must lie between the
		// test's start plus 10 s and now plus 10 s.
		assertTrue(alarm.getTriggerAtMs() >= before + 10000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 10000);
		assertEquals(new ComponentName(app, MGService.class),
				shadowOf(alarm.operation).getSavedIntent().getComponent());

		assertEquals(app.getString(R.string.default_device_id), MGApp.sDeviceId);
		assertEquals(app.getString(R.string.default_imie_id), MGApp.sImie);
		assertEquals("android_2.0_zenvotia", MGApp.VERSION);
	}
}
