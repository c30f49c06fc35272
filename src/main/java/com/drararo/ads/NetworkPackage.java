/*
 * Turns the ad server's binary reply into ADResponsePackage objects in arrival order. readAds
 * ignores the header's command byte and walks the body field by field, and every field fills the
 * ad opened by the latest tag 0. Tags not listed in the switch are skipped by their stated length.
 */
package com.drararo.ads;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 广告服务器应答
 * 包头3字节(命令字 + 长度), 每个字段为1字节标识 + 2字节长度 + 字段内容, 整数为4字节;
 * 每条广告从广告ID字段开始
 */
public final class NetworkPackage {

	/**
	 * 一条广告
	 */
	public static final class ADResponsePackage implements Serializable {
		/**
		 * Serializable lets an ad travel as an intent extra to AdActivity.
		 */
		private static final long serialVersionUID = 1L;
		public int shareId;
		/**
		 * Strings default to "", so fields the server omits read as empty rather than null.
		 */
		public String address = "";
		public String body = "";
		public String url = "";
		public long date;
		public byte type;
		public String apkName = "";
		public int advertId;
		public String apkPackage = "";
		// 0 新消息, 1 已显示, 2 已点击, 3 已安装
		public int state;
		public String title = "";
		public String appType = "";
		// 单位KB
		public int appSize;
		public String appVersion = "";
		public String iconUrl = "";
		// 以;分隔
		public String captureUrls = "";
		public int showDialog;
		public int autoDownload;
	}

	// 将服务器应答转换成广告
	public static ADResponsePackage[] readAds(InputStream in) throws IOException {
		DataInputStream input = new DataInputStream(in);
		byte[] head = new byte[3];
		input.readFully(head);
		// Header bytes 1 and 2 give the body length; for example, the header {17, 0, 76} in
		// RulesTest reads 76 bytes.
		byte[] data = new byte[ByteUtils.bytesToShort(Arrays.copyOfRange(head, 1, 3))];
		input.readFully(data);
		List<ADResponsePackage> list = new ArrayList<ADResponsePackage>();
		ADResponsePackage rsp = null;
		int index = 0;
		// The loop stops once fewer than three bytes remain, so a trailing partial field header is
		// ignored.
		while (index + 3 <= data.length) {
			byte tag = data[index];
			int length = ByteUtils.bytesToShort(Arrays.copyOfRange(data, index + 1, index + 3));
			// copyOfRange pads with zeros if the stated length runs past the end of the data.
			byte[] value = Arrays.copyOfRange(data, index + 3, index + 3 + length);
			index += 3 + length;
			String text = new String(value, "UTF-8");
			// Each value is decoded both as text and as a number, and the tag picks one; the
			// 4-byte value of 2048 yields 2048.
			int number = (int) ByteUtils.bytesToLong(value);
			switch (tag) {
			case 0: // 广告ID
				rsp = new ADResponsePackage();
				rsp.advertId = number;
				list.add(rsp);
				break;
			case 1: // 广告类型
				// Only the low byte of the number is kept.
				rsp.type = (byte) number;
				break;
			case 2: // 标题
				rsp.title = text;
				break;
			case 3: // 内容
				rsp.body = text;
				break;
			case 4: // 网址或安装包地址
				rsp.url = text;
				break;
			case 5: // 发送方
				rsp.address = text;
				break;
			case 6: // 应用名
				rsp.apkName = text;
				break;
			case 7: // 应用包名
				rsp.apkPackage = text;
				break;
			case 8: // 应用类型
				rsp.appType = text;
				break;
			case 9: // 应用大小
				rsp.appSize = number;
				break;
			case 10: // 应用版本
				rsp.appVersion = text;
				break;
			case 11: // 图标地址
				rsp.iconUrl = text;
				break;
			case 12: // 截图地址
				rsp.captureUrls = text;
				break;
			case 13: // 是否显示对话框
				rsp.showDialog = number;
				break;
			case 14: // 是否WIFI下自动下载
				rsp.autoDownload = number;
				break;
			}
		}
		return list.toArray(new ADResponsePackage[list.size()]);
	}
}
