/*
 * Shows saved bank cards. Each row is labelled credit or debit with a matching background and also
 * shows the bank name and a masked card number. Hidden text views on the same row carry the card's
 * raw fields, including the full number, so each row holds both the masked and the unmasked
 * values. Rows are reused through a ViewHolder kept in the view's tag.
 */
package com.fenrarix.newybb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.newybb.db.QpayBankList;

import java.util.List;

public class QpayBankCardListAdapter extends BaseAdapter {
	public Context mycontext;
	public List<QpayBankList> mylist;

	public QpayBankCardListAdapter(Context context, List<QpayBankList> list) {
		super();
		this.mylist = list;
		this.mycontext = context;
	}

	@Override
	public int getCount() {
		// No null check here, so the list must be non-null before the adapter is attached.
		return mylist.size();
	}

	@Override
	public Object getItem(int position) {
		return mylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Static holder with one field for each view, looked up once when a row is inflated.
	 */
	public static class ViewHolder {
		public TextView tv_bankcard_name;
		public TextView tv_bankcard_number;
		public TextView tv_bankcard_type;

		// 隐藏的数据
		public TextView tv_gone_cvv2;
		public TextView tv_gone_canusedate;
		public TextView tv_gone_cardtype;
		public TextView tv_gone_idcard;
		public TextView tv_gone_username;
		public TextView tv_gone_realbanknumber;
		// item背景
		public LinearLayout ll_itembackground;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;

		if (convertView == null) {
			viewholder = new ViewHolder();

			convertView = LayoutInflater.from(mycontext).inflate(
					R.layout.item_qpay_banklist, null);
			viewholder.tv_bankcard_name = (TextView) convertView
					.findViewById(R.id.tv_bankcard_name);
			viewholder.tv_bankcard_number = (TextView) convertView
					.findViewById(R.id.tv_bankcard_number);
			viewholder.tv_bankcard_type = (TextView) convertView
					.findViewById(R.id.tv_bankcard_type);

			viewholder.tv_gone_cvv2 = (TextView) convertView
					.findViewById(R.id.tv_gone_cvv2);
			viewholder.tv_gone_canusedate = (TextView) convertView
					.findViewById(R.id.tv_gone_canusedate);
			viewholder.tv_gone_cardtype = (TextView) convertView
					.findViewById(R.id.tv_gone_cardtype);
			viewholder.tv_gone_idcard = (TextView) convertView
					.findViewById(R.id.tv_gone_idcard);
			viewholder.tv_gone_username = (TextView) convertView
					.findViewById(R.id.tv_gone_username);

			viewholder.ll_itembackground = (LinearLayout) convertView
					.findViewById(R.id.ll_bankcard_item);

			viewholder.tv_gone_realbanknumber = (TextView) convertView
					.findViewById(R.id.tv_gone_realcardnumber);

			convertView.setTag(viewholder);

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// Only card type "00" counts as credit; any other value, null included, is shown as debit.
		if ("00".equals(mylist.get(position).getCardType())) {
			viewholder.tv_bankcard_type.setText("信用卡");// 为00
			viewholder.ll_itembackground
					.setBackgroundResource(R.drawable.lv_qpay_xinyong);

		} else {
			viewholder.tv_bankcard_type.setText("借记卡");
			viewholder.ll_itembackground
					.setBackgroundResource(R.drawable.lv_qpay_chuxu);
		}

		viewholder.tv_bankcard_name.setText(mylist.get(position).getBank());

		String bankNumber = mylist.get(position).getBankNumber();
		String shownNumber = bankNumber;
		// Numbers of 8 characters or fewer, and null, are shown unchanged. Longer ones keep the
		// first four and last four characters around eight asterisks: a 16-character number stays
		// 16 long, a 12-character one grows to 16, and a 9-character one loses its middle
		// character.
		if (bankNumber != null && bankNumber.length() > 8) {
			String firstFour = bankNumber.substring(0, 4);
			String block = "********";
			String lastFour = bankNumber.substring(
					bankNumber.length() - 4, bankNumber.length());
			shownNumber = firstFour + block + lastFour;
		}
		viewholder.tv_bankcard_number.setText(shownNumber);

		// These hidden fields are set again for every row, so a reused view never keeps another
		// card's values.
		viewholder.tv_gone_cvv2.setText(mylist.get(position).getCvv2());
		viewholder.tv_gone_canusedate.setText(mylist.get(position)
				.getExpireDate());
		viewholder.tv_gone_cardtype.setText(mylist.get(position).getCardType());
		viewholder.tv_gone_idcard.setText(mylist.get(position).getIdno());
		viewholder.tv_gone_username.setText(mylist.get(position).getName());
		viewholder.tv_gone_realbanknumber.setText(mylist.get(position)
				.getBankNumber());

		return convertView;
	}

}
