/*
 * Robolectric tests of the fetch path: the launcher with and without a SIM, the hourly alarm it
 * aims at AdsReceiver, the first fetch with its notifications, and setting the alarm after boot.
 * Each test runs against a local AdServer started in setUp and stopped in tearDown.
 */
package com.drararo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import adserver.AdServer;

import com.drararo.ads.NetworkPackage.ADResponsePackage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Set;
import java.util.TreeSet;

// jobs 1, 2 and 6
@RunWith(RobolectricTestRunner.class)
public class FetchTest {

	private AdServer server;

	@Before
	public void setUp() throws Exception {
		server = AdServer.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void launcherWithImsiSetsHourlyAlarmToReceiver() {
		Device.prepare(Device.IMSI);
		long now = System.currentTimeMillis();
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// The launcher finishes at once, and with a SIM it records the IMSI and project ID 100008,
		// the value RulesTest reads from the ads/p.txt asset.
		assertTrue(activity.isFinishing());
		assertEquals(Device.IMSI, AdRequest.imsi);
		assertEquals(100008, AdRequest.projectId);
		assertAlarmToReceiver(Device.nextAlarm(), now);
	}

	@Test
	public void launcherWithoutImsiSetsNoAlarm() {
		// AdRequest.imsi is static, so it is cleared first to keep an earlier value from masking
		// the result.
		AdRequest.imsi = "";
		Device.prepare(null);
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(activity.isFinishing());
		assertNull(Device.nextAlarm());
		assertEquals("", AdRequest.imsi);
	}

	@Test
	public void alarmFetchesAdsOnceAndPostsTheirNotifications() {
		Device.prepare(Device.IMSI);
		Device.startAndFetch();

		// The server's answer must be stored as ads 101 to 104, each new (state 0) and notified
		// under its own ID with its title.
		assertEquals(Set.of(101, 102, 103, 104), advertIds());
		for (ADResponsePackage rsp : AdsUtils.getAllMessages(Device.app())) {
			assertEquals(0, rsp.state);
			assertEquals(rsp.title, shadowOf(Device.notification(rsp.advertId)).getContentTitle());
		}
		assertEquals(4, Device.notifications().size());
		// the install prompt asks for auto-download, and the network is WIFI
		Device.waitFor(() -> AdsUtils.isFileExist("com.example.reader.apk", 104));

		// A second alarm and service run must leave exactly four stored ads.
		Device.fireAlarm();
		Device.runServices();
		assertEquals(4, AdsUtils.getAllMessages(Device.app()).length);
	}

	@Test
	public void bootSetsTheAlarm() {
		Device.prepare(Device.IMSI);
		long now = System.currentTimeMillis();
		Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		// Boot work runs on AdsReceiver's timer thread, so the alarm is polled for.
		Device.waitFor(() -> Device.nextAlarm() != null);
		assertAlarmToReceiver(Device.nextAlarm(), now);
	}

	static Set<Integer> advertIds() {
		Set<Integer> ids = new TreeSet<Integer>();
		for (ADResponsePackage rsp : AdsUtils.getAllMessages(Device.app()))
			ids.add(rsp.advertId);
		return ids;
	}

	private static void assertAlarmToReceiver(ScheduledAlarm alarm, long now) {
		// The alarm must target AdsReceiver, fire about 30,000 ms after now within a one-second
		// tolerance, and repeat every 3,600,000 ms.
		assertEquals(AdsReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent()
				.getComponent().getClassName());
		assertEquals(now + 30 * 1000, alarm.triggerAtTime, 1000);
		assertEquals(3600 * 1000, alarm.interval);
	}
}
