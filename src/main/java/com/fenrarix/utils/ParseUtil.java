/*
 * Parses a payment check reply by delegating entirely to HttpUtil.getBaseHttp.
 */
package com.fenrarix.utils;

import java.util.Map;

/**
 * 收款应答的解析
 */
public class ParseUtil {

	/** 回respCode与msg；应答为空时回null */
	public static Map<String, String> checkbankcardtype(String responseBody) {
		return HttpUtil.getBaseHttp(responseBody);
	}
}
