package com.drararo.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import adserver.AdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: plays the device, launches MainActivity, delivers its alarm, runs the services that
 * were started, and prints each notification posted. Named so that the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsStart {

	@Test
	public void start() throws Exception {
		AdServer server = AdServer.start();
		try {
			Device.prepare(Device.IMSI);
			Device.startAndFetch();
			for (Notification notification : Device.notifications()) {
				System.out.println("[notification] " + shadowOf(notification).getContentTitle()
						+ " - " + shadowOf(notification).getContentText());
			}
		} finally {
			server.stop();
		}
	}
}
