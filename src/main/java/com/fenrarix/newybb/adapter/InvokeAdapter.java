package com.fenrarix.newybb.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;

import java.util.List;
import java.util.Map;

/**
 * Binds each map to its row by hand instead of through SimpleAdapter's from/to binding, which only
 * goes to the superclass. The "value" key gives the text, an optional "img" Bitmap gives the
 * photo, and an optional Boolean "error" controls the error icon.
 */
public class InvokeAdapter extends SimpleAdapter {
	Context mContext;
	List<? extends Map<String, ?>> data;
	private LayoutInflater mInflater;
	int resource;

	public InvokeAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String from[], int to[]) {
		super(context, data, resource, from, to);

		mContext = context;
		this.data = data;
		this.resource = resource;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(resource, null);
		}

		Map<String, Object> myMap = (Map<String, Object>) data.get(position);
		TextView tv_type = (TextView) convertView
				.findViewById(R.id.tv_invoke_item_name);
		tv_type.setText((String) myMap.get("value"));

		ImageView img_photo = (ImageView) convertView
				.findViewById(R.id.img_invoke_photo);
		// A missing or null "img" leaves whatever bitmap a reused row already showed.
		if (myMap.containsKey("img")) {
			if (myMap.get("img") != null) {
				img_photo.setImageBitmap((Bitmap) myMap.get("img"));
			}
		}

		ImageView img_error = (ImageView) convertView
				.findViewById(R.id.img_invoke_photo_error);
		if (myMap.containsKey("error")) {
			// The value must be a Boolean; a null one throws when unboxed. Without the key, the
			// icon keeps the visibility the reused row had.
			if ((Boolean) myMap.get("error")) {
				img_error.setVisibility(View.VISIBLE);
			} else {
				img_error.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

}
