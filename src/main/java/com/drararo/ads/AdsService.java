/*
 * Background service that talks to the ad server. Each start request is queued as a message on a
 * private HandlerThread and handled by ServiceHandler. requestAds POSTs an AdRequest built from
 * the package, device ID, network type, mode and ad states to the URL read from an asset file,
 * then parses the reply with NetworkPackage.readAds. It then saves each ad and posts its
 * notification, and for app ads marked for auto-download on WIFI it starts fetching the APK.
 */
package com.drararo.ads;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.drararo.ads.NetworkPackage.ADResponsePackage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 向广告服务器请求广告, 报告广告状态
 */
public class AdsService extends Service {

	// 广告服务器地址的配置文件
	private static final String SERVER_URL_FILE = "ads/s.txt";

	private ServiceHandler handler;

	@Override
	public void onCreate() {
		super.onCreate();
		HandlerThread thread = new HandlerThread("AdsService");
		thread.start();
		handler = new ServiceHandler(this, thread.getLooper());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// arg1 carries the startId and obj the intent; START_NOT_STICKY means a killed service is
		// not restarted to replay them.
		handler.sendMessage(handler.obtainMessage(0, startId, 0, intent));
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Quitting the looper ends the worker thread created in onCreate.
		handler.getLooper().quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	void requestAds(int requestMode, String advertState) {
		AdRequest request = new AdRequest(this);
		request.packageName = getPackageName();
		request.deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		request.networkInfo = AdDownloader.getNetworkType(this);
		request.requestMode = requestMode;
		// A null advertState falls back to the states of all stored ads.
		request.advertState = advertState != null ? advertState : AdsUtils.getAllMsgsState(this);

		ADResponsePackage[] rsps;
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(getServerUrl()).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			OutputStream out = connection.getOutputStream();
			out.write(request.toBytes());
			out.close();
			rsps = NetworkPackage.readAds(connection.getInputStream());
		} catch (IOException e) {
			AdsUtils.log("request failed: " + e);
			// A failed request returns before anything is removed, so stored ads and notifications
			// stay as they were.
			return;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		// 安装报告的应答不含广告
		if (requestMode == 10)
			return;

		// Expired ads are dropped before the new ones are saved.
		AdsUtils.removeExpiredMsgs(this);
		for (ADResponsePackage rsp : rsps) {
			// The receive time is stored as the ad's date, which expiry compares against, as
			// RulesTest shows with an eleven-day-old ad.
			rsp.date = System.currentTimeMillis();
			AdsUtils.saveNewMessage(this, rsp);
			AdsUtils.updateNotification(this, AdMessageManager.buildAdIntent(this, rsp),
					android.R.drawable.ic_menu_share, rsp, Notification.FLAG_AUTO_CANCEL, true,
					false);
			// 应用广告在WIFI下自动下载
			if ((rsp.type == 1 || rsp.type == 3) && rsp.autoDownload == 1
					&& "WIFI".equalsIgnoreCase(request.networkInfo)) {
				AdDownloadInfo info = new AdDownloadInfo();
				info.taskId = rsp.advertId;
				// The APK lands under the ad's ID, for example
				// download/ads/104/com.example.reader.apk. The null listener makes the task
				// release its own key when it is done.
				info.fileName = rsp.apkPackage + ".apk";
				info.packageName = rsp.apkPackage;
				info.downloadUrl = rsp.url;
				AdDownloader.download(this, info, null);
			}
		}
	}

	private String getServerUrl() throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(getAssets().open(
				SERVER_URL_FILE)));
		try {
			// Only the first line of the asset is used, trimmed.
			return br.readLine().trim();
		} finally {
			br.close();
		}
	}
}
