/*
 * A plain SimpleAdapter over string maps with no view binder. Each `to` id must therefore be a
 * view SimpleAdapter can bind by itself.
 */
package com.fenrarix.newybb.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 按from的键把每行数据填到to的文字控件里；数据列表原地改动后notifyDataSetChanged即显示
 */
public class XListBaseAdapter extends SimpleAdapter {

	public XListBaseAdapter(Context context, List<Map<String, String>> data, int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
