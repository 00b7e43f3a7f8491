/*
 * Shows short toast messages. The resId overload looks up the string and then delegates.
 * showSuccessToast currently looks the same as a plain toast; it differs only in accepting a
 * duration.
 */
package com.fenrarix.customview;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息
 */
public class ShowToast {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		showToast(context, context.getString(resId));
	}

	public static void showSuccessToast(Context context, String text) {
		showSuccessToast(context, text, Toast.LENGTH_SHORT);
	}

	public static void showSuccessToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
