/*
 * Positive-button handler that saves state 2 for the ad. It then downloads the apk with progress
 * and an install callback for types 1 and 3, or opens the url otherwise. Finally it updates the
 * notification for types 1 and 2 and finishes the activity.
 */
package com.drararo.ads;

import android.content.DialogInterface;

final class InstallClickListener implements DialogInterface.OnClickListener {

	final AdDialog dialog;

	InstallClickListener(AdDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// State 2 is saved before the download or browser launch, so it is recorded even if those
		// steps fail.
		dialog.adPackage.state = 2;
		AdsUtils.updateMessageState(dialog.activity, dialog.adPackage);
		if (dialog.adPackage.type == 1 || dialog.adPackage.type == 3) {
			AdDownloadInfo info = new AdDownloadInfo();
			info.taskId = dialog.adPackage.advertId;
			info.fileName = dialog.adPackage.apkPackage + ".apk";
			info.packageName = dialog.adPackage.apkPackage;
			info.defaultLength = dialog.adPackage.appSize;
			info.notifyProgress = true;
			info.downloadUrl = dialog.adPackage.url;
			info.subtitle = dialog.adPackage.title;
			AdDownloader.download(dialog.activity, info,
					new ActivityInstallCallback(dialog.activity));
		} else {
			AdDownloader.openUrl(dialog.activity, dialog.adPackage.url);
		}
		if (dialog.adPackage.type == 1 || dialog.adPackage.type == 2) {
			AdsUtils.updateNotification(dialog.activity, null, -1,
					dialog.adPackage, AdsUtils.FLAG_NO_FLAG, false, true);
		}
		dialog.activity.finish();
	}
}
