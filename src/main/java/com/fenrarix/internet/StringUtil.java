/*
 * Converts a hex string two characters per byte. An odd trailing character is dropped, so "abc"
 * gives the single byte 0xab. A character that is not hex throws NumberFormatException, and values
 * above 0x7f become negative bytes through the cast.
 */
package com.fenrarix.internet;

/**
 * 十六进制字符串转换
 */
public class StringUtil {

	public static byte[] hexStrToBytes(String hex) {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
