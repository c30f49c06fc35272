/*
 * Applies screenshot results to an AdDialog on the handler's thread. For type 1 ads it decodes the
 * file at the message's filePath, stores it in the slot given by tag and reveals the gallery. It
 * then releases any DownloadTask carried in obj.
 */
package com.drararo.ads;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class DialogHandler extends Handler {

	private AdDialog owner;

	DialogHandler(AdDialog owner) {
		this.owner = owner;
	}

	@Override
	public void handleMessage(Message message) {
		// 截图
		if (owner.adPackage.type == 1) {
			Bundle data = message.getData();
			int tag = data.getInt("tag");
			String filePath = data.getString("filePath");

			if (filePath != null) {
				Bitmap captureBitmap = AdsUtils.getBitmapByPath(
						owner.activity, filePath, false);
				// The icon's tag -1, out-of-range tags and files that fail to decode are all
				// ignored.
				if (captureBitmap != null && tag != -1 && tag >= 0
						&& tag < owner.captureBitmaps.length) {
					owner.captureBitmaps[tag] = captureBitmap;
					owner.captureAdapter.setBitmaps(owner.captureBitmaps);
					owner.gallery.setVisibility(View.VISIBLE);
					owner.captureLayout.setVisibility(View.VISIBLE);
					owner.contentView.invalidate();
				}
			}
		}

		if (message.obj != null && (message.obj instanceof DownloadTask)) {
			DownloadTask task = (DownloadTask) message.obj;
			task.release();
		}
	}
}
