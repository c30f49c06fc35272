/*
 * Builds the scrollable detail body of an AdDialog from its adPackage. It shows the type, the
 * version, the size, an optional downloaded-over-WiFi notice, a titled intro text and a titled
 * screenshot gallery. It also writes the screenshot layout, placeholder bitmaps, adapter and
 * gallery back into the dialog's fields. DialogHandler later uses those fields to swap in real
 * screenshots and reveal the hidden section. The dialog's captureCount must already be set before
 * construction, because it sizes the bitmap array.
 */
package com.drararo.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.DecimalFormat;

final class AdDetailView extends LinearLayout {

	/**
	 * Owner whose adPackage supplies every text shown here and whose screenshot fields are filled
	 * in by buildLayout.
	 */
	private AdDialog dialog;

	public AdDetailView(AdDialog dialog, Context context) {
		super(context);
		this.dialog = dialog;
		buildLayout(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.WHITE);
	}

	private void buildLayout(Context context) {
		ScrollView scrollView = new ScrollView(context);
		scrollView.setVerticalFadingEdgeEnabled(true);
		addView(scrollView);

		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(3, 5, 3, 5);
		scrollView.addView(linearLayout, scrollLayoutParams);

		/* ============= 应用类型 ============= */
		TextView typeView = new TextView(context);
		typeView.setText("类型：" + dialog.adPackage.appType);
		typeView.setTextColor(Color.BLACK);
		typeView.setPadding(0, 4, 0, 4);
		typeView.setBackgroundColor(0xfff0ffff);
		linearLayout.addView(typeView);

		/* ============= 版本号 ============= */
		TextView versionView = new TextView(context);
		versionView.setText("版本号：" + dialog.adPackage.appVersion);
		versionView.setTextColor(Color.BLACK);
		versionView.setPadding(0, 4, 0, 4);
		linearLayout.addView(versionView);

		/* ============= 应用大小 ============= */
		DecimalFormat sizeFormat = new DecimalFormat("#.00");
		TextView sizeView = new TextView(context);
		String appSizeTitle = "大小：";
		// appSize is divided by 1024 and labelled MB, so it is treated as kilobytes: 2048 shows as
		// 2.00MB. The #.00 pattern drops a leading zero, so 512 shows as .50MB.
		float appSize = (float) dialog.adPackage.appSize / 1024;
		sizeView.setText(appSizeTitle + sizeFormat.format(appSize) + "MB");
		sizeView.setTextColor(Color.BLACK);
		sizeView.setPadding(0, 4, 0, 4);
		sizeView.setBackgroundColor(0xfff0ffff);
		linearLayout.addView(sizeView);

		// The notice appears only when the apk named after apkPackage already sits in this
		// advert's storage, as AdsUtils.isFileExist reports it.
		if (AdsUtils.isFileExist(dialog.adPackage.apkPackage + ".apk",
				dialog.adPackage.advertId)) {
			/* ============= 文件下载完成提示 ============= */
			TextView downloadedView = new TextView(context);
			downloadedView.setText("温馨提示：该软件已通过WIFI网络下载完成，可立即安装");
			downloadedView.setTextColor(Color.RED);
			downloadedView.setPadding(0, 4, 0, 4);
			linearLayout.addView(downloadedView);
		}

		/* ============= 内容简介 ============= */
		BitmapDrawable backgroundImg = new BitmapDrawable(
				AdsUtils.getBitmapByPath(context,
						"ads/divider.png", true));
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setBackgroundDrawable(backgroundImg);
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// These params centre each header title inside its divider bar, and they are reused for
		// the screenshot header.
		textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		linearLayout.addView(relativeLayout);

		TextView introTitleView = new TextView(context);
		introTitleView.setText("内容简介");
		introTitleView.getPaint().setFakeBoldText(true);
		introTitleView.setTextSize(introTitleView.getTextSize() + 2.0f);
		introTitleView.setTextColor(Color.BLACK);
		relativeLayout.addView(introTitleView, textViewParams);

		/* =============== 内容简介 ============= */
		TextView introView = new TextView(context);
		introView.setText(dialog.adPackage.body);
		introView.setTextColor(Color.BLACK);
		introView.setLineSpacing(3.5f, 1.0f);
		introView.setBackgroundColor(0xfff0ffff);
		introView.setPadding(2, 5, 2, 5);
		linearLayout.addView(introView);

		/* ============= 截图 ============= */

		dialog.captureLayout = new RelativeLayout(context);
		dialog.captureLayout.setBackgroundDrawable(backgroundImg);
		linearLayout.addView(dialog.captureLayout);

		TextView captureTitleView = new TextView(context);
		captureTitleView.setText("截图");
		captureTitleView.getPaint().setFakeBoldText(true);
		captureTitleView.setTextSize(captureTitleView.getTextSize() + 2.0f);
		captureTitleView.setTextColor(Color.BLACK);
		dialog.captureLayout.addView(captureTitleView, textViewParams);

		// There is one placeholder per screenshot URL. DialogHandler replaces entries by index as
		// files arrive, so this array's length bounds the tags it accepts.
		dialog.captureBitmaps = new Bitmap[dialog.captureCount];
		for (int i = 0; i < dialog.captureCount; i++) {
			dialog.captureBitmaps[i] = AdsUtils.getBitmapByPath(dialog.activity, "ads/capture.png", true);
		}
		dialog.captureAdapter = new BitmapGalleryAdapter(
				dialog.activity, dialog.captureBitmaps);
		dialog.gallery = new Gallery(dialog.activity);
		dialog.gallery.setAdapter(dialog.captureAdapter);
		dialog.gallery.setSpacing(10);
		linearLayout.addView(dialog.gallery);
		// The header and gallery start hidden and become visible only when DialogHandler loads the
		// first real screenshot. With zero screenshots they stay hidden.
		dialog.captureLayout.setVisibility(View.GONE);
		dialog.gallery.setVisibility(View.GONE);
	}
}
