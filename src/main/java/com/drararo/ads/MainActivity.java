/*
 * Starts the ad service when created and finishes at once, showing no screen of its own.
 */
package com.drararo.ads;

import android.app.Activity;
import android.os.Bundle;

/**
 * 辅助Activity<br>
 * 进入之后启动广告服务，然后关闭自己
 */
public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdsUtils.startAdsService(this);
		finish();
	}

}
