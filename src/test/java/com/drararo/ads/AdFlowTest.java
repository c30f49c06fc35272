/*
 * Robolectric tests of what follows a fetch: opening ad notifications, downloading and installing
 * an APK, a failed download and the install report. setUp starts the local AdServer and prepares a
 * SIM, storage and WIFI. It then runs the launcher, alarm and service through Device.startAndFetch
 * so that the server's ads are stored and notified, and tearDown stops the server. The helpers
 * pull the saved intent out of a notification, launch AdActivity with it, poll for started
 * activities and look ads up in the store.
 */
package com.drararo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;

import adserver.AdServer;

import com.drararo.ads.NetworkPackage.ADResponsePackage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Map;

// jobs 3, 4 and 5, after the ads were fetched from the start
@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {

	private AdServer server;

	@Before
	public void setUp() throws Exception {
		server = AdServer.start();
		Device.prepare(Device.IMSI);
		Device.startAndFetch();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void appAdNotificationShowsDetailDialogWithScreenshots() {
		open(adIntent(102));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		assertEquals("天气预报", shadowOf(dialog).getTitle());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		assertEquals("下载安装", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		Gallery gallery = find(shadowOf(dialog).getView(), Gallery.class);
		// Screenshots download on another thread, so visibility is polled through waitFor instead
		// of asserted at once.
		Device.waitFor(() -> gallery.getVisibility() == View.VISIBLE);
		assertTrue(AdsUtils.isFileExist("1.png", 102));
		assertEquals(1, stored(102).state);
	}

	@Test
	public void webAdNotificationOpensBrowser() throws Exception {
		// Ad 103 is a web ad: opening it goes straight to an ACTION_VIEW intent for its page and
		// marks it clicked, state 2.
		open(adIntent(103));

		Intent browser = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(server.base() + "/files/news.html", browser.getDataString());
		assertEquals(2, stored(103).state);
	}

	@Test
	public void downloadButtonFetchesApkAndStartsInstallerThenReusesIt() {
		Intent adIntent = adIntent(102);
		open(adIntent);
		// The positive button fetches the APK into download/ads/102/, and the installer intent
		// follows.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();

		File apk = new File(Environment.getExternalStorageDirectory(),
				"download/ads/102/com.example.weather.apk");
		assertInstallerOn(apk, nextStartedActivity());
		assertEquals(2, stored(102).state);

		// with the file there, another tap installs it without the server
		server.stop();
		open(adIntent);
		assertInstallerOn(apk, nextStartedActivity());
	}

	@Test
	public void failedDownloadLeavesNoFileAndStartsNoInstaller() throws Exception {
		// A hand-built app ad whose URL is expected to fail drives the error path.
		ADResponsePackage rsp = new ADResponsePackage();
		rsp.advertId = 200;
		rsp.type = 1;
		rsp.apkPackage = "com.example.missing";
		rsp.url = server.base() + "/files/missing.apk";
		AdsUtils.saveNewMessage(Device.app(), rsp);

		open(AdMessageManager.buildAdIntent(Device.app(), rsp));
		// An empty runningTasks shows the failed task released its key.
		Device.waitFor(() -> AdDownloader.runningTasks.isEmpty());

		// The temporary file is deleted on failure, which leaves the ad's folder empty.
		assertEquals(0, new File(Environment.getExternalStorageDirectory(), "download/ads/200")
				.list().length);
		assertNull(shadowOf(Device.app()).getNextStartedActivity());
	}

	@Test
	public void installedPackageIsReportedAndItsFilesRemoved() throws Exception {
		// the install prompt's APK was fetched at once on WIFI
		Device.waitFor(() -> AdsUtils.isFileExist("com.example.reader.apk", 104));
		// A file under another ad's folder checks that the cleanup touches only the installed
		// package's ad.
		File otherApk = AdsUtils.createFile(Device.app(), "com.example.weather.apk", 102);
		// An unrelated package name must change nothing.
		packageAdded("com.example.none");
		packageAdded("com.example.reader");

		File dir = new File(Environment.getExternalStorageDirectory(), "download/ads/104");
		Device.waitFor(() -> !dir.exists());
		// runServices delivers the queued report; the server must then hold state 3 for ad 104
		// only, its notification must be gone, and ad 102 must keep its file and state 0.
		Device.runServices();
		assertEquals(3, stored(104).state);
		assertEquals(Map.of(104, 3), server.reports);
		assertNull(Device.notification(104));
		assertTrue(otherApk.exists());
		assertEquals(0, stored(102).state);
	}

	private static Intent adIntent(int advertId) {
		// The shadow returns the intent saved inside the notification's PendingIntent, which
		// buildAdIntent created.
		return shadowOf(Device.notification(advertId).contentIntent).getSavedIntent();
	}

	private static void open(Intent intent) {
		// Fails early if the intent targets anything other than AdActivity, then runs the activity
		// through its lifecycle.
		assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(AdActivity.class, intent).setup();
	}

	// delivers the broadcast to the receiver that the manifest names for it, as Android does
	private static void packageAdded(String packageName) throws Exception {
		Intent intent = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package",
				packageName, null));
		// Takes the first matching receiver and builds it by reflection from its declared class
		// name.
		ResolveInfo receiver = Device.app().getPackageManager().queryBroadcastReceivers(intent, 0)
				.get(0);
		((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(
				Device.app(), intent);
	}

	private static void assertInstallerOn(File apk, Intent intent) {
		// The installer intent must be ACTION_VIEW with the APK MIME type and a file URI, and the
		// file must exist.
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertTrue(apk.isFile());
	}

	private static Intent nextStartedActivity() {
		Intent[] started = new Intent[1];
		// The one-element array lets the lambda hand back the intent it polled, since captured
		// locals must be effectively final.
		Device.waitFor(() -> (started[0] = shadowOf(Device.app()).getNextStartedActivity()) != null);
		return started[0];
	}

	private static ADResponsePackage stored(int advertId) {
		// Returns null when no stored ad has the ID.
		for (ADResponsePackage rsp : AdsUtils.getAllMessages(Device.app()))
			if (rsp.advertId == advertId)
				return rsp;
		return null;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first search that starts with the view itself and returns the first view of the
		// type, or null.
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}
}
