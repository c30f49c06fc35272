/*
 * One download of an ad file, run on its own thread by AdDownloader. run streams the URL into
 * <fileName>.tmp, optionally updates a progress notification, then renames the file and calls
 * finish. Any IOException deletes the partial file and calls release. finish posts to the main
 * thread, where the listener gets the path, or release runs if there is no listener. release frees
 * the key in AdDownloader.runningTasks and updates the progress notification.
 */
package com.drararo.ads;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.drararo.ads.NetworkPackage.ADResponsePackage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 一个正在进行的下载
 */
public final class DownloadTask implements Runnable {

	final Context context;
	final AdDownloadInfo info;
	final String key;
	private final OnDownloadListener listener;

	DownloadTask(Context context, AdDownloadInfo info, OnDownloadListener listener) {
		this.context = context;
		this.info = info;
		this.listener = listener;
		// The key has the form "<taskId>/<fileName>", for example "102/com.example.weather.apk",
		// and this is what runningTasks deduplicates on.
		this.key = info.taskId + "/" + info.fileName;
	}

	@Override
	public void run() {
		// 先下载到临时文件, 完成后改名
		File tempFile = AdsUtils.createFile(context, info.fileName + ".tmp", info.taskId);
		HttpURLConnection connection = null;
		try {
			// createFile returns null when it refuses the name, such as "../x", which climbs out
			// of the ad folder.
			if (tempFile == null)
				throw new IOException("cannot create " + info.fileName);
			connection = (HttpURLConnection) new URL(info.downloadUrl).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("response " + connection.getResponseCode());
			long total = connection.getContentLength();
			if (total <= 0)
				total = info.defaultLength * 1024L;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(tempFile);
			byte[] buffer = new byte[8192];
			long done = 0;
			int count, percent = -1;
			try {
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
					done += count;
					// The cap at 100 handles files larger than the estimate; for example, 524,288
					// of 2,097,152 bytes gives 25.
					int now = total > 0 ? (int) Math.min(100, done * 100 / total) : 0;
					// A notification is posted only when the whole percent changes, so there are
					// at most 101 per download.
					if (info.notifyProgress && now != percent) {
						percent = now;
						AdsUtils.updateNotification(context, new Intent(),
								android.R.drawable.stat_sys_download, progressMessage(percent + "%"),
								Notification.FLAG_ONGOING_EVENT, false, false);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// The final file sits beside the temporary one, so the rename stays within one folder.
			File file = new File(tempFile.getParentFile(), info.fileName);
			if (!tempFile.renameTo(file))
				throw new IOException("cannot rename " + tempFile);
			finish(file.getPath());
		} catch (IOException e) {
			AdsUtils.log("download failed: " + e);
			if (tempFile != null)
				tempFile.delete();
			release();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	// 在主线程通知下载完成
	void finish(final String filePath) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					// With a listener, release is not called here, so the key stays in
					// runningTasks until some other code calls release.
					listener.onDownloadComplete(DownloadTask.this, filePath, 0);
				} else {
					release();
				}
			}
		});
	}

	public void release() {
		synchronized (AdDownloader.runningTasks) {
			AdDownloader.runningTasks.remove(key);
		}
		if (info.notifyProgress) {
			AdsUtils.updateNotification(context, null, -1, progressMessage(""),
					AdsUtils.FLAG_NO_FLAG, false, true);
		}
	}

	/**
	 * Progress payloads reuse the task's ad ID, with the subtitle as title and text such as "25%"
	 * as body.
	 */
	private ADResponsePackage progressMessage(String body) {
		ADResponsePackage rsp = new ADResponsePackage();
		rsp.advertId = info.taskId;
		rsp.title = info.subtitle;
		rsp.body = body;
		return rsp;
	}
}
