/*
 * Builds the intent an ad notification opens: AdActivity with the ad as its EXTRA_AD extra, plus
 * NEW_TASK so a service context can launch it.
 */
package com.drararo.ads;

import android.content.Context;
import android.content.Intent;

import com.drararo.ads.NetworkPackage.ADResponsePackage;

/**
 * 广告通知的跳转
 */
public final class AdMessageManager {

	// 打开广告界面的Intent, 带有已保存的广告
	public static Intent buildAdIntent(Context context, ADResponsePackage rsp) {
		Intent intent = new Intent(context, AdActivity.class);
		intent.putExtra(AdActivity.EXTRA_AD, rsp);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
