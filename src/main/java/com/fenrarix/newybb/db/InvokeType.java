/*
 * Holds the raw list of upload material types in one static field. setInvokeType swaps in the
 * caller's own list rather than copying it.
 */
package com.fenrarix.newybb.db;

import java.util.ArrayList;

/**
 * 调单需上传的资料类型，每项为{type, value}
 */
public class InvokeType {
	@SuppressWarnings("rawtypes")
	private static ArrayList invokeType = new ArrayList();

	@SuppressWarnings("rawtypes")
	public static void setInvokeType(ArrayList list) {
		invokeType = list;
	}

	@SuppressWarnings("rawtypes")
	public static ArrayList getInvokeType() {
		return invokeType;
	}
}
