/*
 * Binds a list of string maps to conversation-style rows. Each row shows a head icon chosen by the
 * "type" value, the "content" and "occurTime" texts, and an optional photo. The photo address is
 * built by appending "photoUrl" to a fixed server prefix and handed to the shared ImageLoader,
 * which loads it into the row's image view. Inflated rows are reused through a ViewHolder kept in
 * the view's tag.
 */
package com.fenrarix.newybb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.utils.ImageLoader;

import java.util.List;
import java.util.Map;

public class XListWorkFormDetailAdapter extends BaseAdapter{
	Context mContext;
	List<Map<String, String>> mItemData;
	/**
	 * Created once per adapter and reused for every row, so all photo loads go through one loader.
	 */
	public ImageLoader imageLoader;
	public XListWorkFormDetailAdapter(Context context,List<Map<String, String>> items){
		mContext = context;
		mItemData=items;
		imageLoader = new ImageLoader(mContext);
	}
	
	@Override
	public int getCount() {
		return mItemData!=null?mItemData.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mItemData!=null?mItemData.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_workform_detail, null);
			viewHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_item_workform_detail_content);
			viewHolder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_item_workform_detail_time);
			viewHolder.img_content = (ImageView) convertView
					.findViewById(R.id.img_item_workform_detail_photo);
			viewHolder.img_head = (ImageView) convertView.findViewById(R.id.img_item_workform_detail_head);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String type_duihua = mItemData.get(position).get("type");
		// Only the exact string "1" picks the service head; any other value, including a missing
		// key, picks the client head. Both branches set the image because a recycled row may still
		// show the other head.
		if ("1".equals(type_duihua)) {
			viewHolder.img_head.setImageResource(R.drawable.ju_pos_service);
		}else{
			viewHolder.img_head.setImageResource(R.drawable.ju_pos_client);
		}
		
		viewHolder.tv_content.setText(mItemData.get(position).get("content"));
		viewHolder.tv_time.setText(mItemData.get(position).get("occurTime"));
		String photourl = mItemData.get(position).get("photoUrl");
		
		
		// A null photoUrl is treated as empty, so that row also ends up with its photo hidden.
		String url = "http://files.example:26008" + (photourl == null ? "" : photourl);
		// an empty photo path leaves only the server address: no image to show
		if("http://files.example:26008".equals(url)){
			viewHolder.img_content.setVisibility(View.GONE);
		}else{
			// Visibility is reset on every bind because the view may come back from a row whose
			// photo was hidden.
			viewHolder.img_content.setVisibility(View.VISIBLE);
			imageLoader.DisplayImage(url, viewHolder.img_content);
		}

		return convertView;
	}
	private static class ViewHolder {
		TextView tv_content, tv_time;
		ImageView img_content,img_head;
	}
}
