package com.drararo.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device's part, for the tests and the start: a SIM, external storage, WIFI, the alarm, and
 * the services that were started. All else is the app's own code.
 */
final class Device {

	static final String IMSI = "460001234567890";

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void prepare(String imsi) {
		shadowOf(app().getSystemService(TelephonyManager.class)).setSubscriberId(imsi);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// the shadow leaves the type's name out
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
	}

	// launches the app, delivers its alarm and runs the service that it starts
	static void startAndFetch() {
		Robolectric.buildActivity(MainActivity.class).setup();
		fireAlarm();
		runServices();
	}

	static ScheduledAlarm nextAlarm() {
		return shadowOf(app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
	}

	// lets the clock run to the alarm and delivers it
	static void fireAlarm() {
		ScheduledAlarm alarm = nextAlarm();
		shadowOf(Looper.getMainLooper()).idleFor(
				Duration.ofMillis(alarm.triggerAtTime - System.currentTimeMillis()));
		shadowOf(app().getSystemService(AlarmManager.class)).fireAlarm(alarm);
		shadowOf(Looper.getMainLooper()).idle();
	}

	// runs each service that was started, as Android would, until it stops itself
	static void runServices() {
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			ServiceController<AdsService> controller = Robolectric.buildService(AdsService.class,
					intent).create().startCommand(0, 1);
			waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());
			controller.destroy();
		}
	}

	static List<Notification> notifications() {
		return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
	}

	static Notification notification(int id) {
		return shadowOf(app().getSystemService(NotificationManager.class)).getNotification(id);
	}

	static void waitFor(BooleanSupplier condition) {
		long end = System.nanoTime() + 10_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
