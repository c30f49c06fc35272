/*
 * Forwards a finished download to an AdDialog's handler as a Message. Its data holds the file path
 * and the info's callback tag, obj holds the task, and the result code is not passed on.
 */
package com.drararo.ads;

import android.os.Bundle;
import android.os.Message;

/**
 * 把下载好的图标和截图交给对话框
 */
final class DownloadResultSender implements OnDownloadListener {

	private final AdDialog dialog;

	DownloadResultSender(AdDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDownloadComplete(DownloadTask task, String filePath, int code) {
		Message message = Message.obtain();
		Bundle data = new Bundle();
		data.putString("filePath", filePath);
		data.putInt("tag", task.info.callbackTag);
		message.setData(data);
		message.obj = task;
		dialog.handler.sendMessage(message);
	}
}
