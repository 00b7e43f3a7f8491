/*
 * Keeps at most one waiting dialog in a static field. showDialog first closes any dialog already
 * open and then shows a new one. closeDialog dismisses the dialog and clears the field, so calling
 * it when nothing is open does nothing.
 */
package com.fenrarix.customview;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;

/**
 * 请求等待框，同一时间只显示一个
 */
public class LoadingDialog {
	private static Dialog mDialog;

	public static void showDialog(Context context, int resId, boolean cancelable) {
		showDialog(context, context.getString(resId), cancelable);
	}

	public static void showDialog(Context context, String message, boolean cancelable) {
		// If the previous dialog were not closed first, it would lose its only reference and could
		// never be dismissed.
		closeDialog();
		mDialog = new Dialog(context, R.style.customDialog);
		mDialog.setContentView(R.layout.dialog_loading);
		((TextView) mDialog.findViewById(R.id.tv_dialog_message)).setText(message);
		mDialog.setCancelable(cancelable);
		mDialog.show();
	}

	public static void closeDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
			// Clearing the field means repeated closeDialog calls do nothing after the first.
			mDialog = null;
		}
	}
}
