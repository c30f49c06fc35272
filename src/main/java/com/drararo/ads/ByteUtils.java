/*
 * Big-endian conversions between ints, shorts and longs and their byte arrays; the request encoder
 * uses them for lengths and int fields.
 */
package com.drararo.ads;

/**
 * 字节转换工具类
 */
public final class ByteUtils {

	// 十六进制字符
	private static final char hexDigits[] = {
			'0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};

	/**
	 * 将byte[]转换成long
	 * 
	 * @param bytes
	 * @return
	 */
	public static long bytesToLong(final byte[] bytes) {
		long longValue = 0;

		// Only lengths 1, 2, 4 and 8 are decoded; any other length, including empty, yields 0.
		// Lengths 1 and 2 are read as unsigned, but 4 goes through bytesToInt and is
		// sign-extended: {FF,FF,FF,FF} gives -1.
		switch (bytes.length) {
		case 1:
			longValue = (bytes[0] & 0xFF);
			break;
		case 2:
			longValue = bytesToShort(bytes);
			break;
		case 4:
			longValue = bytesToInt(bytes);
			break;
		case 8:
			// Each byte is masked after its shift, so the sign extension from widening cannot
			// spill into other byte positions.
			longValue = ((long) bytes[0]) << 56 & 0xFF00000000000000L
					| ((long) bytes[1]) << 48 & 0x00FF000000000000L
					| ((long) bytes[2]) << 40 & 0x0000FF0000000000L
					| ((long) bytes[3]) << 32 & 0x000000FF00000000L
					| ((long) bytes[4]) << 24 & 0x00000000FF000000L
					| ((long) bytes[5]) << 16 & 0x0000000000FF0000L
					| ((long) bytes[6]) << 8 & 0x000000000000FF00L
					| (((long) bytes[7]) & 0x00000000000000FFL);
			break;
		default:
			break;
		}

		return longValue;
	}

	/**
	 * 将整型转换为byte[]
	 * 
	 * @param intValue
	 *            int型
	 * @return byte数组
	 */
	public static byte[] intToBytes(int intValue) {
		byte[] bytes = new byte[4];
		int val1 = 0xff000000 & intValue;
		int val2 = 0x00ff0000 & intValue;
		int val3 = 0x0000ff00 & intValue;
		int val4 = 0x000000ff & intValue;
		// Most significant byte first: 100008 (0x186A8) becomes {00,01,86,A8}.
		bytes[0] = (byte) (val1 >> 24);
		bytes[1] = (byte) (val2 >> 16);
		bytes[2] = (byte) (val3 >> 8);
		bytes[3] = (byte) val4;

		return bytes;
	}

	/**
	 * 将短整型转换为byte[]
	 * 
	 * @param shortValue
	 *            short型
	 * @return byte数组
	 */
	public static byte[] shortToBytes(short shortValue) {
		byte[] bytes = new byte[2];

		// The short is sign-extended to int first, but only the low 16 bits are kept: 25 gives
		// {00,19}.
		int val1 = 0x0000ff00 & shortValue;
		int val2 = 0x000000ff & shortValue;
		bytes[0] = (byte) (val1 >> 8);
		bytes[1] = (byte) val2;

		return bytes;
	}

	public static int bytesToInt(byte[] bytes) {
		int val1 = bytes[0] << 24 & 0xff000000;
		int val2 = bytes[1] << 16 & 0x00ff0000;
		int val3 = bytes[2] << 8 & 0x0000ff00;
		int val4 = 0x000000ff & bytes[3];

		return (val1 | val2 | val3 | val4);
	}

	/**
	 * Returns an unsigned value from 0 to 65535, not a signed short.
	 */
	public static int bytesToShort(byte[] bytes) {
		int val1 = bytes[0] << 8 & 0x0000ff00;
		int val2 = 0x000000ff & bytes[1];

		return val1 | val2;
	}
}
