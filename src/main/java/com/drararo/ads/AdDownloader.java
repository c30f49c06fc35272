/*
 * Starts ad file downloads, reads the active network's type name and opens URLs in a viewer.
 * download puts the task's key into the shared runningTasks set, and DownloadTask.release takes it
 * out again, so a second request for the same key is dropped while the first is pending.
 */
package com.drararo.ads;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * 文件下载
 */
public final class AdDownloader {

	// 正在下载的文件
	static final Set<String> runningTasks = new HashSet<String>();

	public static void download(Context context, AdDownloadInfo info, OnDownloadListener listener) {
		DownloadTask task = new DownloadTask(context.getApplicationContext(), info, listener);
		synchronized (runningTasks) {
			// add returns false when the key is already present, for example a second tap on the
			// same ad's APK.
			if (!runningTasks.add(task.key))
				return;
		}
		// 已下载完成的文件不再下载
		String filePath = AdsUtils.getFilePath(info.fileName, info.taskId);
		// A finished file skips the thread and reports completion at once through finish.
		if (filePath != null) {
			task.finish(filePath);
		} else {
			new Thread(task).start();
		}
	}

	public static String getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info == null ? null : info.getTypeName();
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
