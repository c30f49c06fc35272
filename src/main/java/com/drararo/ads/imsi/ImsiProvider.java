/*
 * Reads the subscriber ID once, in getSource, and answers from that value afterwards. hasImsi is
 * false for null, empty or whitespace-only values, while getImsi returns the raw, untrimmed value.
 */
package com.drararo.ads.imsi;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 从TelephonyManager读取IMSI
 */
public final class ImsiProvider implements ImsiSource {

	private final String imsi;

	private ImsiProvider(String imsi) {
		this.imsi = imsi;
	}

	public static ImsiSource getSource(Context context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return new ImsiProvider(manager.getSubscriberId());
	}

	@Override
	public boolean hasImsi() {
		return imsi != null && !imsi.trim().equals("");
	}

	@Override
	public String getImsi() {
		return imsi;
	}
}
