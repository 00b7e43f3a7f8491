/*
 * Null-tolerant string checks. isEmpty treats null and "" alike but not whitespace, and isEquals
 * treats two nulls as equal.
 */
package com.fenrarix.internet;

/**
 * 字符串判断
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEquals(String actual, String expected) {
		return actual == null ? expected == null : actual.equals(expected);
	}
}
