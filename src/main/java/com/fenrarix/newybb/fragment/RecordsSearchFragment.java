/*
 * Collects optional trade search filters (start date, end date, card number and trade type) and
 * hands them to the host activity as a Message. Tapping either date field opens one shared
 * DatePickerDialog, and tv_flag records which field receives the chosen date. The type is picked
 * from two parallel string arrays, which keeps the label on screen and its id in str_type. Each
 * filter has a clear button, and the confirm button calls sendMessage, which rereads the views and
 * packs the values into a Bundle under startDate, endDate, tradeStatus and cardAsn.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.internet.TimeUtils;
import com.fenrarix.listener.OnFragmentChangeListener;

public class RecordsSearchFragment extends Fragment implements View.OnClickListener{

	TextView tv_start, tv_end, tv_type;
	EditText et_card;
	
	/**
	 * Only the type dialog sets str_type, and only its delete button clears it; sendMessage
	 * recomputes the other three from the views on every send.
	 */
	String str_start = "", str_end = "", str_card = "", str_type = "";
	
	Button btn_start, btn_end, btn_card, btn_type, btn_sure;
	
	OnFragmentChangeListener mChangeListener;
	
	DatePickerDialog mDatePickerDialog;
	
	
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException when the host does not implement
		// OnFragmentChangeListener, which sendMessage needs.
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mSearchView = inflater.inflate(R.layout.fragment_records_search, null);
		
		tv_start = (TextView) mSearchView.findViewById(R.id.tv_search_start);
		tv_end = (TextView) mSearchView.findViewById(R.id.tv_search_end);
		tv_type = (TextView) mSearchView.findViewById(R.id.tv_search_type);
		et_card = (EditText) mSearchView.findViewById(R.id.et_search_card);
		
		btn_start = (Button) mSearchView.findViewById(R.id.btn_search_delete_start);
		btn_end = (Button) mSearchView.findViewById(R.id.btn_search_delete_end);
		btn_card = (Button) mSearchView.findViewById(R.id.btn_search_delete_card);
		btn_type = (Button) mSearchView.findViewById(R.id.btn_search_delete_type);
		
		btn_sure = (Button) mSearchView.findViewById(R.id.btn_search_sure);
		
		
		tv_start.setOnClickListener(this);
		tv_end.setOnClickListener(this);
		tv_type.setOnClickListener(this);
		
		btn_start.setOnClickListener(this);
		btn_end.setOnClickListener(this);
		btn_card.setOnClickListener(this);
		btn_type.setOnClickListener(this);
		
		btn_sure.setOnClickListener(this);
		
		initView();
		return mSearchView;
	}
	
	
	/**
	 * The card clear button follows the text: it is visible while the field holds any character
	 * and INVISIBLE, keeping its layout space, once the field is empty, including after the clear
	 * button sets it to "".
	 */
	private void initView() {
		et_card.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if(s.length()>0){
					btn_card.setVisibility(View.VISIBLE);
				}else{
					btn_card.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * Stays -1 until a date field is clicked. The date listener writes into tv_start for 0 and
	 * tv_end for 1, and ignores any other value.
	 */
	int tv_flag = -1;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search_start:
			tv_flag = 0;
			showDatePickDialog(tv_start);
			break;
			
		case R.id.btn_search_delete_start:
			// Clearing the text is enough, because sendMessage reads the view and sends an empty
			// start date as "".
			tv_start.setText("");
			btn_start.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.tv_search_end:
			tv_flag = 1;
			showDatePickDialog(tv_end);
			break;

		case R.id.btn_search_delete_end:
			tv_end.setText("");
			btn_end.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.btn_search_delete_card:
			et_card.setText("");
			btn_card.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.tv_search_type:
			showSearchTypeDialog();
			break;
			
		case R.id.btn_search_delete_type:
			tv_type.setText("");
			btn_type.setVisibility(View.INVISIBLE);
			str_type = "";
			break;
			
		case R.id.btn_search_sure:
			sendMessage();
			break;
			
		}
	}
	/**
	 * 发送请求
	 */
	private void sendMessage() {
		if(StringUtils.isEmpty(tv_start.getText().toString().trim())){
			str_start = "";
		}else{
			// The picker writes dates as year, month and day joined by '-', with two-digit month
			// and day, so joining the three split parts drops the dashes and gives eight digits
			// for a four-digit year.
			String[] temp = tv_start.getText().toString().trim().split("-");
			str_start = temp[0] + temp[1] + temp[2];
		}
		
		if(StringUtils.isEmpty(tv_end.getText().toString().trim())){
			str_end = "";
		}else{
			String[] temp = tv_end.getText().toString().trim().split("-");
			str_end = temp[0] + temp[1] + temp[2];
		}
		if(StringUtils.isEmpty(et_card.getText().toString().trim())){
			str_card = "";
		}else{
			str_card = et_card.getText().toString().trim();
		}
		
		Bundle mBundle = new Bundle();
		mBundle.putString("startDate", str_start);
		mBundle.putString("endDate", str_end);
		mBundle.putString("tradeStatus", str_type);
		mBundle.putString("cardAsn", str_card);
		Message mSearchMsg = new Message();
		mSearchMsg.setData(mBundle);
		// The filters reach the host only through OnFragmentChangeListener.onChange, tagged
		// Records_Search_List; this fragment runs no query itself.
		mSearchMsg.what = StaticArguments.Records_Search_List;
		mChangeListener.onChange(mSearchMsg);
		
		
	}
	
	/**
	 * 显示datepicker
	 */
	public void showDatePickDialog(final TextView tv) {
		String[] dates;
		// An empty field opens the dialog at today's date; otherwise the dialog opens at the date
		// already shown, parsed from the same dash-separated text.
		if(StringUtils.isEmpty(tv.getText().toString())){
			dates = TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE).split("-");
		}else{
			dates = tv.getText().toString().split("-");
		}
		// AlertDialog.THEME_HOLO_LIGHT exists from API level 11, so older devices use the
		// constructor without a theme.
		if (Build.VERSION.SDK_INT >= 11) {
			// The dialog is created once and reused. Its listener picks the target field from
			// tv_flag, not from the tv argument, which is why onClick sets tv_flag before calling
			// this method.
			if (mDatePickerDialog == null) {
				mDatePickerDialog = new DatePickerDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT,
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(
									DatePicker view,
									int year, int monthOfYear,
									int dayOfMonth) {
								// DatePicker months are zero-based, so adding one converts them
								// for display: picker month 4 is written as "05".
								String date_Str = String.format("%d-%02d-%02d", 
										view.getYear(), view.getMonth() + 1, view.getDayOfMonth());

								switch (tv_flag) {
								case 0:
									tv_start.setText(date_Str);
									btn_start.setVisibility(View.VISIBLE);
									break;
									
								case 1:
									tv_end.setText(date_Str);
									btn_end.setVisibility(View.VISIBLE);
									break;
									
								default:
									break;
								}
							}
						}, Integer.valueOf(dates[0]), Integer.valueOf(dates[1])-1, Integer.valueOf(dates[2]));
			}
		} else {
			if (mDatePickerDialog == null) {
				mDatePickerDialog = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
							@Override
							public void onDateSet(
									DatePicker view,
									int year, int monthOfYear,
									int dayOfMonth) {
								String date_Str = String.format("%d-%02d-%02d", 
										view.getYear(), view.getMonth() + 1, view.getDayOfMonth());

								switch (tv_flag) {
								case 0:
									tv_start.setText(date_Str);
									btn_start.setVisibility(View.VISIBLE);
									break;
									
								case 1:
									tv_end.setText(date_Str);
									btn_end.setVisibility(View.VISIBLE);
									break;
									
								default:
									break;
								}
							}
						}, Integer.valueOf(dates[0]), Integer.valueOf(dates[1])-1, Integer.valueOf(dates[2]));
			}
		}
		// updateDate moves the reused dialog to the date of the field now being edited. The month
		// text is turned back to zero-based, so "05" becomes 4.
		mDatePickerDialog.updateDate(Integer.valueOf(dates[0]), Integer.valueOf(dates[1])-1, Integer.valueOf(dates[2]));
		mDatePickerDialog.setCancelable(true);
		mDatePickerDialog.show();
	}
	
	
	String[] arrayType;
	String[] arrayTypeId;
	
	/**
	 * 显示夹弹窗选择 查询类型
	 */
	private void showSearchTypeDialog() {
		// Both arrays are read each time the dialog opens and are indexed with the same which, so
		// they must list the types in the same order and length: choosing item 2 shows
		// arrayType[2] and stores arrayTypeId[2].
		arrayType = getActivity().getResources().getStringArray(R.array.search_type);
		arrayTypeId = getActivity().getResources().getStringArray(R.array.search_type_id);
		new AlertDialog.Builder(getActivity())
			.setItems(arrayType, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_type.setText(arrayType[which]);
						str_type = arrayTypeId[which];
						btn_type.setVisibility(View.VISIBLE);
					} }).show();
	}
	
}
