/*
 * Abstraction over where the SIM's IMSI comes from, so callers can check before reading it.
 */
package com.drararo.ads.imsi;

/**
 * 手机卡IMSI来源
 */
public interface ImsiSource {

	// 是否有手机卡的IMSI
	public boolean hasImsi();

	public String getImsi();
}
