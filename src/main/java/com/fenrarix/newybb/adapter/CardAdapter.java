/*
 * Binds a list of string maps to card rows. SimpleAdapter fills each view named in `to` from the
 * matching key. A view binder intercepts every value: when the target is an ImageView, it turns
 * the bound bank code into a drawable, looked up by the name that BankListChange returns.
 */
package com.fenrarix.newybb.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.fenrarix.utils.BankListChange;

import java.util.List;
import java.util.Map;

/**
 * 用过的卡的列表：姓名、银行名、卡号填进各TextView；银行代码换成该行的图标。from为null时按name、bank、num、code取值。
 */
public class CardAdapter extends SimpleAdapter {

	public CardAdapter(final Context context, List<Map<String, String>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from != null ? from : new String[] { "name", "bank", "num", "code" }, to);
		setViewBinder(new ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data, String text) {
				// Returning false lets SimpleAdapter apply its own text binding to every non-image
				// view.
				if (!(view instanceof ImageView)) {
					return false;
				}
				((ImageView) view).setImageResource(context.getResources().getIdentifier(
						BankListChange.getBankIcon(context, text), "drawable", context.getPackageName()));
				// Returning true tells SimpleAdapter the image is already set. If no drawable has
				// that name, getIdentifier yields 0.
				return true;
			}
		});
	}
}
