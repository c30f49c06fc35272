/*
 * Download listener that, once a file finishes, builds an install intent for the downloaded path,
 * starts it through the held activity and then releases the task.
 */
package com.drararo.ads;

import android.app.Activity;
import android.content.Intent;

final class ActivityInstallCallback implements OnDownloadListener {

	private final Activity activity;

	ActivityInstallCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onDownloadComplete(DownloadTask task, String filePath, int result) {
		Intent intent = AdsUtils.createInstallIntent(activity, filePath);
		activity.startActivity(intent);
		if (task != null) {
			task.release();
		}
	}
}
