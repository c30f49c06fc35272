/*
 * Runs each queued service request on the given looper. It reads requestMode (default 0) and
 * advertState from the intent, performs the ad request, then finishes the service with the
 * message's start id.
 */
package com.drararo.ads;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceHandler extends Handler {
	
	private AdsService service;

	public ServiceHandler(AdsService service, Looper looper) {
		super(looper);
		this.service = service;
	}
	
	@Override
	public void handleMessage(Message msg) {
		int startId = msg.arg1;
		Intent intent = (Intent) msg.obj;
		int requestMode = intent.getIntExtra("requestMode", 0);
		String advertState = intent.getStringExtra("advertState");
		service.requestAds(requestMode, advertState);
		AdsReceiver.finishService(service, startId);
	}
}
