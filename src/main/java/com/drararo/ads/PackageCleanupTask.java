/*
 * Timer task for one installed package name. If a stored ad matches the package, it asks the
 * service to send a mode-10 request reporting state 3, and it saves state 3 locally. It then
 * deletes the package's apk and the ad's directory.
 */
package com.drararo.ads;

import android.content.Context;
import android.content.Intent;
import com.drararo.ads.NetworkPackage.ADResponsePackage;

import java.util.TimerTask;

/**
 * 清理已经安装程序的安装包
 */
final class PackageCleanupTask extends TimerTask {

	private AdsReceiver receiver;

	// 应用上下文
	private final Context context;
	private final String packageName;

	PackageCleanupTask(AdsReceiver receiver, Context context, String packageName) {
		this.receiver = receiver;
		this.context = context;
		this.packageName = packageName;
	}

	@Override
	public void run() {
		// 移除已安装软件包
		Intent installedIntent;
		ADResponsePackage appAdPackage = AdsUtils
				.getMessageByPackage(context, packageName);
		if (appAdPackage != null) {
			installedIntent = new Intent();
			installedIntent.putExtra("requestMode", 10);
			// The advert state is the advertId and the state joined by a comma, such as 42,3.
			installedIntent.putExtra("advertState", new StringBuffer().append(
					appAdPackage.advertId).append(",").append(3).toString());
			AdsReceiver.sendToService(context, installedIntent);

			appAdPackage.state = 3;
			AdsUtils.updateMessageState(context, appAdPackage);
		}
		
		AdsUtils.deleteFile(context, packageName + ".apk", 
				appAdPackage == null ? -1 : appAdPackage.advertId, true);
		AdsUtils.deleteADDirectory(appAdPackage == null ? -1 : appAdPackage.advertId);
	}
}
