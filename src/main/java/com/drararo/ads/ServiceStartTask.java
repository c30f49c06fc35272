/*
 * Timer task that starts the ads service through AdsUtils, using the context given at
 * construction.
 */
package com.drararo.ads;

import android.content.Context;

import java.util.TimerTask;

/**
 * 启动服务
 */
final class ServiceStartTask extends TimerTask {

	private AdsReceiver receiver;

	// 应用上下文
	private final Context context;

	ServiceStartTask(AdsReceiver receiver, Context context) {
		this.receiver = receiver;
		this.context = context;
	}

	@Override
	public void run() {
		AdsUtils.startAdsService(context);
	}
}
