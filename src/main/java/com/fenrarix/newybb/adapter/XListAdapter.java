/*
 * Binds transaction rows with SimpleAdapter plus a view binder that colours every non-text target
 * view. A bound value of exactly "true" gives watermelon; anything else, including null, gives
 * white.
 */
package com.fenrarix.newybb.adapter;

import android.content.Context;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;

import java.util.List;
import java.util.Map;

/**
 * 交易记录列表的适配器：文字字段填进各TextView；isResearch填给整行的布局，调单中（"true"）的交易整行标红。
 */
public class XListAdapter extends SimpleAdapter {

	public XListAdapter(final Context context, List<Map<String, Object>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		setViewBinder(new ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data, String text) {
				// TextViews keep SimpleAdapter's default text binding by returning false here.
				if (view instanceof TextView) {
					return false;
				}
				view.setBackgroundColor(context.getResources().getColor(
						"true".equals(text) ? R.color.watermelon : R.color.white));
				return true;
			}
		});
	}
}
