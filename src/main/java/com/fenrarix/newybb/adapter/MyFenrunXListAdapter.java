package com.fenrarix.newybb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.newybb.db.MyMearcher;

import java.util.List;

/**
 * Lists MyMearcher records as rows of date, amount and status text taken straight from the
 * record's getters; rows are reused through a ViewHolder kept in the view's tag.
 */
public class MyFenrunXListAdapter extends BaseAdapter {
	public Context mycontext;
	public List<MyMearcher> mylist;

	public MyFenrunXListAdapter(Context context, List<MyMearcher> list) {
		super();
		this.mylist = list;
		this.mycontext = context;
	}

	@Override
	public int getCount() {
		return mylist != null ? mylist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns Integer 0 rather than null, so a caller casting the result
		// to MyMearcher must check the count first.
		return mylist != null ? mylist.get(position) : 0;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public TextView tv_fenrun_date;
		public TextView tv_fenrun_money;
		public TextView tv_fenrun_state;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// A null convertView means a new row is needed; otherwise the tag holds the holder created
		// along with that row.
		if (convertView == null) {
			viewholder = new ViewHolder();
			convertView = LayoutInflater.from(mycontext).inflate(
					R.layout.item_fenrun_detail, null);
			viewholder.tv_fenrun_date = (TextView) convertView
					.findViewById(R.id.tv_fenrun_date);
			viewholder.tv_fenrun_money = (TextView) convertView
					.findViewById(R.id.tv_fenrun_money);
			viewholder.tv_fenrun_state = (TextView) convertView
					.findViewById(R.id.tv_fenrun_state);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Values are shown exactly as the record returns them, with no formatting; each line
		// fetches the record from mylist again by position.
		viewholder.tv_fenrun_date.setText(mylist.get(position).getStatDate());
		viewholder.tv_fenrun_money
				.setText(mylist.get(position).getTxAmount());
		viewholder.tv_fenrun_state.setText(mylist.get(position).getStatus());
		return convertView;
	}

}
