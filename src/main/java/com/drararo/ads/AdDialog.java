/*
 * Builds the advertisement dialog for one ADResponsePackage and picks its body by ad type. Type 1
 * gets an icon and an AdDetailView, type 3 gets an install prompt message, and any other type gets
 * a plain title and body. Construction also starts the icon download, saves state 1 for the ad and
 * may update a notification. It then fetches or reloads screenshots, whose results reach
 * DialogHandler through the shared handler. Cancel and the positive button are wired to listeners
 * that read this object's package-private fields.
 */
package com.drararo.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import com.drararo.ads.NetworkPackage.ADResponsePackage;

// 广告对话框
public final class AdDialog {

	Activity activity;
	private AlertDialog.Builder builder;
	View contentView;

	Gallery gallery;
	RelativeLayout captureLayout;
	BitmapGalleryAdapter captureAdapter;
	Bitmap[] captureBitmaps;
	/**
	 * Number of screenshot URLs. It must be set before AdDetailView is built, because that view
	 * sizes its placeholder array from it.
	 */
	int captureCount = 0;

	Handler handler;

	ADResponsePackage adPackage;

	public AdDialog(Activity activity, ADResponsePackage adPackage) {
		// Created first, on the constructing thread, which needs a Looper. Download results and
		// the cached screenshot messages below are posted to this handler.
		this.handler = new DialogHandler(this);
		this.activity = activity;
		this.adPackage = adPackage;
		DownloadResultSender resultSender = new DownloadResultSender(this);

		// 下载应用图标
		AdDownloadInfo adInfo = new AdDownloadInfo();
		adInfo.taskId = adPackage.advertId;
		adInfo.fileName = "icon.png";
		adInfo.downloadUrl = adPackage.iconUrl;
		// Tag -1 marks the icon, so DialogHandler never stores it as a screenshot.
		adInfo.callbackTag = -1;
		AdDownloader.download(this.activity, adInfo, resultSender);

		// 应用预览图地址
		String[] captureArray = AdsUtils.split(adPackage.captureUrls, ";");
		if (captureArray != null) {
			// A null split result leaves captureCount at 0, so no screenshot work happens and the
			// gallery stays hidden.
			captureCount = captureArray.length;
		}

		adPackage.state = 1;
		AdsUtils.updateMessageState(activity, adPackage);

		builder = new AlertDialog.Builder(activity);

		if (adPackage.type == 1) {

			Bitmap iconBitmap = null;
			// Falls back to the bundled launcher icon when the stored icon is absent or fails to
			// decode. The icon download started above may not have finished yet.
			if (AdsUtils.isFileExist("icon.png", adPackage.advertId)) {
				iconBitmap = AdsUtils.getBitmapByPath(activity,
						AdsUtils.getFilePath("icon.png", adPackage.advertId),
						false);
			}
			if (iconBitmap == null) {
				iconBitmap = AdsUtils.getBitmapByPath(activity,
						"ads/icon_launcher.png", true);
			}
			builder.setIcon(new BitmapDrawable(iconBitmap));

			contentView = new AdDetailView(this, activity);
			builder.setTitle(adPackage.title);
			builder.setView(contentView);
		} else if (adPackage.type == 3) {
			StringBuffer title = new StringBuffer(adPackage.title);
			if (AdsUtils.isFileExist(adPackage.apkPackage + ".apk",
					adPackage.advertId)) {
				title.append("未安装，该软件已通过WIFI网络下载完成，是否立即安装？");
			} else {
				String netType = AdDownloader.getNetworkType(this.activity);
				if ("WIFI".equalsIgnoreCase(netType)) {
					title.append("未安装，是否立即通过WIFI网络下载安装？");
				} else {
					title.append("未安装，是否下载安装？");
				}
			}
			builder.setMessage(title.toString());
		} else {
			builder.setIcon(android.R.drawable.ic_menu_share);
			builder.setTitle(adPackage.title);
			builder.setMessage(adPackage.body);
		}

		builder.setNegativeButton("取消", new CancelClickListener(this));
		// The positive button appears only for a non-blank url. Its label is install or
		// download-install for types 1 and 3, and visit-website otherwise.
		if (adPackage.url != null && !adPackage.url.trim().equals("")) {
			String buttonText = "访问网站";
			if (adPackage.type == 1
					|| adPackage.type == 3) {
				if (AdsUtils.isFileExist(adPackage.apkPackage + ".apk",
						adPackage.advertId)) {
					buttonText = "安装";
				} else {
					buttonText = "下载安装";
				}
			}
			builder.setPositiveButton(buttonText, new InstallClickListener(
					this));
		}
		
		if (adPackage.type == 1 || adPackage.type == 2) {
			AdsUtils.updateNotification(this.activity,
					AdMessageManager.buildAdIntent(this.activity, adPackage),
					android.R.drawable.ic_menu_share, adPackage,
					AdsUtils.FLAG_NO_FLAG, false, false);
		}

		String netType = AdDownloader.getNetworkType(activity);
		// On WiFi, every screenshot is downloaded with its index as tag. Otherwise, each non-null
		// stored path is posted straight to the handler with the same filePath and tag keys.
		if ("wifi".equalsIgnoreCase(netType)) {
			for (int i = 0; i < captureCount; i++) {
				AdDownloadInfo captureInfo = new AdDownloadInfo();
				captureInfo.taskId = adPackage.advertId;
				captureInfo.fileName = i + ".png";
				captureInfo.downloadUrl = captureArray[i];
				captureInfo.callbackTag = i;
				AdDownloader.download(this.activity, captureInfo, resultSender);
			}
		} else {
			for (int i = 0; i < captureCount; i++) {
				String filePath = AdsUtils.getFilePath(i + ".png",
						adPackage.advertId);
				if (filePath != null) {
					Message message = Message.obtain();
					Bundle data = new Bundle();
					data.putString("filePath", filePath);
					data.putInt("tag", i);
					message.setData(data);
					handler.sendMessage(message);
				}
			}
		}
	}

	public void show() {
		builder.show();
	}
}
