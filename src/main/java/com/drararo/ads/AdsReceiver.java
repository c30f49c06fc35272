/*
 * Routes broadcasts by action. Boot and package-added work runs on one shared daemon Timer thread
 * through ServiceStartTask and PackageCleanupTask, and every other action, such as the alarm, goes
 * unchanged to AdsService. finishService stops the service for one start request.
 */
package com.drararo.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Timer;

/**
 * 接收定时请求、开机和应用安装广播
 */
public class AdsReceiver extends BroadcastReceiver {

	private static final Timer timer = new Timer(true);

	@Override
	public void onReceive(Context context, Intent intent) {
		Context appContext = context.getApplicationContext();
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			timer.schedule(new ServiceStartTask(this, appContext), 0);
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
			// For a data URI such as package:com.example.reader, the scheme-specific part is the
			// bare package name.
			timer.schedule(new PackageCleanupTask(this, appContext, intent.getData()
					.getSchemeSpecificPart()), 0);
		} else {
			sendToService(context, intent);
		}
	}

	static void sendToService(Context context, Intent intent) {
		intent.setClass(context, AdsService.class);
		context.startService(intent);
	}

	static void finishService(AdsService service, int startId) {
		service.stopSelf(startId);
	}
}
