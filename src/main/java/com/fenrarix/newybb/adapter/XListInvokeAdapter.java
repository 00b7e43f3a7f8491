/*
 * Adds nothing to SimpleAdapter: the caller's `from` keys and `to` ids alone decide which map
 * value lands in which view.
 */
package com.fenrarix.newybb.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 调单列表的一行：把每笔调单的各列按from、to填进item_xlistview
 */
public class XListInvokeAdapter extends SimpleAdapter {

	public XListInvokeAdapter(Context context, List<Map<String, String>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
