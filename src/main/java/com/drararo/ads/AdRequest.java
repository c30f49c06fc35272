/*
 * Collects device and app details and serialises them into the binary ad request body. Each field
 * is a one-byte tag, a two-byte length and the value bytes. They follow a three-byte header
 * holding command 17 and the length of everything after the header. Mode 10 sends only the IMSI,
 * an optional advert state and the request mode. Any other mode adds SDK version, hardware,
 * product, coordinates, package, device id, project id, client version, screen density and network
 * info. toBytes sums the exact length first and then fills the array in the same order, so the two
 * parts must change together.
 */
package com.drararo.ads;

import android.content.Context;
import android.os.Build;
import android.os.SystemProperties;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 广告请求信息
 */
public final class AdRequest {
	//IMSI
	public static String imsi = "";
	//Sdk 接口版本号
	private String sdkVersion = Build.VERSION.SDK; 
	//硬件版本
	private String hardwareName = ""; 
	//手机型号
	private String product = Build.PRODUCT; 
	//纬度
	private double latitude = -500;  
	//经度
	private double longitude = -500; 
	//手机包名
	public String packageName = ""; 
	//设备号
	public String deviceId = ""; 
	//服务器给手机的广告消息状态
	public String advertState = ""; 
	//屏幕信息
	private int densityDpi = 160;
	//项目ID
	public static int projectId = 100008;
	//网络信息
	public String networkInfo = "unknown";
	
	/**
	 * Value 10 selects the short request that PackageCleanupTask sends for installed packages; any
	 * other value sends the full field set.
	 */
	public int requestMode = 1;
	
	/**
	 * Reads the hardware name from the ro.hardware system property and the density from the
	 * default display. Latitude and longitude keep their -500 defaults, since nothing here sets
	 * them.
	 */
	public AdRequest(Context context){
		hardwareName = SystemProperties.get("ro.hardware");
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm); 
		densityDpi = dm.densityDpi;
	}
	
	public void logFields() {
		AdsUtils.log("imsi: " + imsi);
		AdsUtils.log("sdkVersion: " + sdkVersion);
		AdsUtils.log("projectId: " + projectId);
		AdsUtils.log("packageName: " + packageName);
		AdsUtils.log("requestMode: " + requestMode);
		AdsUtils.log("advertState: " + advertState);
		AdsUtils.log("networkInfo: " + networkInfo);
	}
	
	// 将广告请求信息转换成二进制格式
	public byte[] toBytes() {
		byte[] data;
		int length;
		int index = 0;
		// 包头3字节(命令字 + 长度), 每个字段为1字节标识 + 2字节长度 + 字段内容
		if(imsi == null){
			imsi = "";
		}
		if (requestMode == 10) {
			// Sum of 3 header bytes, 3 for the IMSI prefix, and 7 for the request mode field (tag,
			// 2-byte length, 4-byte int). A 15-byte IMSI with no state gives 28 bytes, and the
			// header then carries 25.
			length = 3 + 3 + 7;
			length += imsi.getBytes().length;
			// The advert state adds its own 3-byte prefix only when non-empty, which matches the
			// conditional write further down.
			if (advertState != null && !"".equals(advertState)) {
				length += advertState.getBytes().length + 3;
			}
		} else {
			if(product == null){
				product = "";
			}
			if(deviceId == null){
				deviceId = "";
			}
			if(networkInfo == null || "".equals(networkInfo)){
				networkInfo = "unknown";
			}
			// Each 3 is a field prefix. Each 7 is a fixed int field: request mode first, then
			// project id. Density is added below.
			length = 3 
					+ 3 + imsi.getBytes().length
					+ 7
					+ 3 + sdkVersion.getBytes().length 
					+ 3 + hardwareName.getBytes().length 
					+ 3 + product.getBytes().length 
					+ 3 + String.valueOf(latitude).getBytes().length 
					+ 3 + String.valueOf(longitude).getBytes().length 
					+ 3 + packageName.getBytes().length 
					+ 3 + deviceId.getBytes().length 
					+ 7
					+ 3 + "1.0.6".getBytes().length;
			if (advertState != null && !"".equals(advertState)) {
				length += advertState.getBytes().length + 3;
			}
			
			// Screen density field: a 4-byte int plus its 3-byte prefix.
			length += 7;
			
			length += 3 + networkInfo.getBytes().length;
		}
		data = new byte[length];
		data[index++] = 17;
		// The header length excludes the 3 header bytes. The short cast wraps lengths above 32767,
		// and all strings are encoded with the platform default charset, both here and in the
		// sizing sum.
		System.arraycopy(ByteUtils.shortToBytes((short) (length - 3)),
				0, data, index, 2);
		index += 2;
		//////////////////////////////////////////////////////////////////////////////////////////
		// IMSI字段
		data[index++] = 1;
		System.arraycopy(ByteUtils.shortToBytes((short) imsi.getBytes().length),
				0, data, index, 2);
		index += 2;
		byte[] imsiBytes = imsi.getBytes();
		System.arraycopy(imsiBytes, 0, data, index, imsiBytes.length);
		index += imsiBytes.length;
		////////////////////////////////////////////////////////////////////////////////////////////////
		//服务器终端广告状态
		if (advertState != null && !"".equals(advertState)) {
			data[index++] = 10;
			System.arraycopy(ByteUtils.shortToBytes((short) advertState
					.getBytes().length), 0, data, index, 2);
			index += 2;
			byte[] advertStateBytes = advertState.getBytes();
			System.arraycopy(advertStateBytes, 0, data, index,
					advertStateBytes.length);
			index += advertStateBytes.length;
		}
		
		// 查询或安装请求模式字段
		data[index++] = 13;
		System.arraycopy(ByteUtils.shortToBytes((short) 4),
				0, data, index, 2);
		index += 2;
		byte[] requestModeBytes = ByteUtils.intToBytes(requestMode);
		System.arraycopy(requestModeBytes, 0, data, index, requestModeBytes.length);
				index += requestModeBytes.length;
		// Field order and sizes here must match the sum above. Otherwise arraycopy runs past the
		// end, or the array keeps unwritten zero bytes.
		if (requestMode != 10) {
			// Sdk版本号字段
			data[index++] = 0;
			System.arraycopy(ByteUtils.shortToBytes((short) sdkVersion
					.getBytes().length), 0, data, index, 2);
			index += 2;
			byte[] version = sdkVersion.getBytes();
			System.arraycopy(version, 0, data, index, version.length);
			index += version.length;

			// 硬件版本号字段
			data[index++] = 2;
			System.arraycopy(
					ByteUtils.shortToBytes((short) hardwareName.getBytes().length),
					0, data, index, 2);
			index += 2;
			byte[] hardwareNameBytes = hardwareName.getBytes();
			System.arraycopy(hardwareNameBytes, 0, data, index, hardwareNameBytes.length);
			index += hardwareNameBytes.length;

			// 产品型号字段
			data[index++] = 3;
			System.arraycopy(
					ByteUtils.shortToBytes((short) product.getBytes().length),
					0, data, index, 2);
			index += 2;
			byte[] productBytes = product.getBytes();
			System.arraycopy(productBytes, 0, data, index, productBytes.length);
			index += productBytes.length;

			// 纬度字段
			data[index++] = 4;
			// Coordinates travel as decimal text, so the default -500.0 takes 6 bytes.
			String latitudeString = String.valueOf(latitude);
			System.arraycopy(ByteUtils.shortToBytes((short) latitudeString.getBytes().length),
					0, data, index, 2);
			index += 2;
			byte[] latitudeBytes = latitudeString.getBytes();
			System.arraycopy(latitudeBytes, 0, data, index, latitudeBytes.length);
			index += latitudeBytes.length;

			// 经度字段
			data[index++] = 5;
			String longitudeString = String.valueOf(longitude);
			System.arraycopy(ByteUtils.shortToBytes((short) longitudeString.getBytes().length),
					0, data, index, 2);
			index += 2;
			byte[] longitudeBytes = longitudeString.getBytes();
			System.arraycopy(longitudeBytes, 0, data, index, longitudeBytes.length);
			index += longitudeBytes.length;

			// 包名字段
			data[index++] = 6;
			System.arraycopy(
					ByteUtils.shortToBytes((short) packageName.getBytes().length),
					0, data, index, 2);
			index += 2;
			byte[] packageNameBytes = packageName.getBytes();
			System.arraycopy(packageNameBytes, 0, data, index, packageNameBytes.length);
			index += packageNameBytes.length;

			// DeviceID字段
			data[index++] = 7;
			System.arraycopy(
					ByteUtils.shortToBytes((short) deviceId.getBytes().length),
					0, data, index, 2);
			index += 2;
			byte[] deviceIdBytes = deviceId.getBytes();
			System.arraycopy(deviceIdBytes, 0, data, index, deviceIdBytes.length);
			index += deviceIdBytes.length;

			// 项目ID字段
			data[index++] = 8;
			System.arraycopy(
					ByteUtils.shortToBytes((short) 4),
					0, data, index, 2);
			index += 2;
			byte[] projectIdBytes = ByteUtils.intToBytes(projectId);
			System.arraycopy(projectIdBytes, 0, data, index, projectIdBytes.length);
			index += projectIdBytes.length;

			// 客户端版本字段
			data[index++] = 9;
			System.arraycopy(
					ByteUtils.shortToBytes((short) "1.0.6"
							.getBytes().length), 0, data, index,
					2);
			index += 2;
			// The client version is a fixed literal, and the length sum sizes it the same way.
			byte[] versionBytes = "1.0.6".getBytes();
			System.arraycopy(versionBytes, 0, data, index, versionBytes.length);
			index += versionBytes.length;
			
			// 屏幕密度字段
			data[index++] = 11;
			System.arraycopy(
					ByteUtils.shortToBytes((short) 4),
					0, data, index, 2);
			index += 2;
			byte[] densityByte = ByteUtils.intToBytes(densityDpi);
			System.arraycopy(densityByte, 0, data, index, densityByte.length);
			index += densityByte.length;
			
			// 网络信息字段
			data[index++] = 12;
			System.arraycopy(ByteUtils.shortToBytes((short)networkInfo.getBytes().length),
					0, data, index, 2);
			index += 2;
			byte[] networkInfoByte = networkInfo.getBytes();
			System.arraycopy(networkInfoByte, 0, data, index, networkInfoByte.length);
			index += networkInfoByte.length;
		}
		return data;
	}
}
