/*
 * Entry screen opened from an ad notification: it takes the serialized ad from its launch intent
 * and hands it, with itself, to AdsUtils.onClickMessage.
 */
package com.drararo.ads;

import android.app.Activity;
import android.os.Bundle;

import com.drararo.ads.NetworkPackage.ADResponsePackage;

/**
 * 广告界面<br>
 * 点击广告通知后进入, 由对话框或下载结束后关闭
 */
public class AdActivity extends Activity {

	static final String EXTRA_AD = "ad";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdsUtils.onClickMessage(this, (ADResponsePackage) getIntent().getSerializableExtra(EXTRA_AD));
	}
}
