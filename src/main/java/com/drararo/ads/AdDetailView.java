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

	private AdDialog dialog;

	public AdDetailView(AdDialog dialog, Context context) {
		super(context);
		this.dialog = dialog;
		buildLayout(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(Color.WHITE);
	}

	private void buildLayout(Context context) {
		ScrollView mScrollView = new ScrollView(context);
		mScrollView.setVerticalFadingEdgeEnabled(true);
		addView(mScrollView);

		LinearLayout linearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(3, 5, 3, 5);
		mScrollView.addView(linearLayout, scrollLayoutParams);

		/* ============= 应用类型 ============= */
		TextView textView0 = new TextView(context);
		textView0.setText("类型：" + dialog.adPackage.appType);
		textView0.setTextColor(Color.BLACK);
		textView0.setPadding(0, 4, 0, 4);
		textView0.setBackgroundColor(0xfff0ffff);
		linearLayout.addView(textView0);

		/* ============= 版本号 ============= */
		TextView textView1 = new TextView(context);
		textView1.setText("版本号：" + dialog.adPackage.appVersion);
		textView1.setTextColor(Color.BLACK);
		textView1.setPadding(0, 4, 0, 4);
		linearLayout.addView(textView1);

		/* ============= 应用大小 ============= */
		DecimalFormat df2 = new DecimalFormat("#.00");
		TextView textView2 = new TextView(context);
		String appSizeTitle = "大小：";
		float appSize = (float) dialog.adPackage.appSize / 1024;
		textView2.setText(appSizeTitle + df2.format(appSize) + "MB");
		textView2.setTextColor(Color.BLACK);
		textView2.setPadding(0, 4, 0, 4);
		textView2.setBackgroundColor(0xfff0ffff);
		linearLayout.addView(textView2);

		if (AdsUtils.isFileExist(dialog.adPackage.apkPackage + ".apk",
				dialog.adPackage.advertId)) {
			/* ============= 文件下载完成提示 ============= */
			TextView textView3 = new TextView(context);
			textView3.setText("温馨提示：该软件已通过WIFI网络下载完成，可立即安装");
			textView3.setTextColor(Color.RED);
			textView3.setPadding(0, 4, 0, 4);
			linearLayout.addView(textView3);
		}

		/* ============= 内容简介 ============= */
		BitmapDrawable backgroundImg = new BitmapDrawable(
				AdsUtils.getBitmapByPath(context,
						"ads/divider.png", true));
		RelativeLayout relativeLayout = new RelativeLayout(context);
		relativeLayout.setBackgroundDrawable(backgroundImg);
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		textViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		linearLayout.addView(relativeLayout);

		TextView textView5 = new TextView(context);
		textView5.setText("内容简介");
		textView5.getPaint().setFakeBoldText(true);
		textView5.setTextSize(textView5.getTextSize() + 2.0f);
		textView5.setTextColor(Color.BLACK);
		relativeLayout.addView(textView5, textViewParams);

		/* =============== 内容简介 ============= */
		TextView textView4 = new TextView(context);
		textView4.setText(dialog.adPackage.body);
		textView4.setTextColor(Color.BLACK);
		textView4.setLineSpacing(3.5f, 1.0f);
		textView4.setBackgroundColor(0xfff0ffff);
		textView4.setPadding(2, 5, 2, 5);
		linearLayout.addView(textView4);

		/* ============= 截图 ============= */

		dialog.captureLayout = new RelativeLayout(context);
		dialog.captureLayout.setBackgroundDrawable(backgroundImg);
		linearLayout.addView(dialog.captureLayout);

		TextView textView6 = new TextView(context);
		textView6.setText("截图");
		textView6.getPaint().setFakeBoldText(true);
		textView6.setTextSize(textView6.getTextSize() + 2.0f);
		textView6.setTextColor(Color.BLACK);
		dialog.captureLayout.addView(textView6, textViewParams);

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
		dialog.captureLayout.setVisibility(View.GONE);
		dialog.gallery.setVisibility(View.GONE);
	}
}
