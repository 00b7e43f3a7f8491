/*
 * Shows a list of option titles, each with a radio button, and reports which one the user taps.
 * The adapter keeps a single selected position in choice, and getView checks only the row whose
 * position equals it. A click on a row's button stores that row's position there and passes it to
 * the listener in a Message.
 */
package com.fenrarix.newybb.adapter;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.listener.onFlagItemSeleteListener;

import java.util.ArrayList;

public class XListWorkFormQuestionChoiceAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<String> mItemData;
	onFlagItemSeleteListener mFlagItemSeleteListener;
	/**
	 * Starts at 0, so the first option is checked until a click or setChoice changes it.
	 */
	int choice = 0;
	
	public XListWorkFormQuestionChoiceAdapter(Context context,onFlagItemSeleteListener itemSeleteListener,ArrayList<String> items) {
		mContext = context;
		mItemData = items;
		mFlagItemSeleteListener = itemSeleteListener;
	}

	@Override
	public int getCount() {
		return mItemData != null ? mItemData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mItemData != null ? mItemData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHoder;
		if (convertView == null) {
			viewHoder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_workform_question_choice, null);
			viewHoder.tv_title = (TextView) convertView.findViewById(R.id.tv_item_workform_question_choice_title);
			viewHoder.radio_choice = (RadioButton) convertView
					.findViewById(R.id.radio_item_workform_question_choice_btn);
			convertView.setTag(viewHoder);
		} else {
			viewHoder = (ViewHolder) convertView.getTag();
		}
		final String title = mItemData.get(position);
		viewHoder.tv_title.setText(title);
		if(position == choice){
			viewHoder.radio_choice.setChecked(true);
		}else{
			viewHoder.radio_choice.setChecked(false);
		}
		// A new listener is attached on every bind so that it captures this row's position; a
		// recycled view therefore reports its current row, not the row it was created for.
		viewHoder.radio_choice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choice = position;
				// the selected position is passed to the listener as msg.what
				if(mFlagItemSeleteListener!=null){
					Message msg = new Message();
				    msg.what=choice;
					mFlagItemSeleteListener.onItemSelete(msg);
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Only updates the stored position; rows show it the next time getView binds them.
	 */
	public void setChoice(int tag){
		choice = tag;
	}
	
	public static class ViewHolder {
		TextView tv_title;
		RadioButton radio_choice;
	}

}
