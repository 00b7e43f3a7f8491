/*
 * Collects search filters: three optional dates picked from a date dialog and a type chosen from a
 * spinner. Each spinner position maps to the code at the same index of the invoke_type_code array,
 * so that array and invoke_type must match in length and order. Delete buttons clear a date. The
 * confirm button sends the host an Invoke_search message whose Bundle holds code, startTime,
 * endTime and byTime. One DatePickerDialog is created lazily and reused, and flag and tv_set tell
 * its shared listener which field a chosen date belongs to.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.internet.TimeUtils;
import com.fenrarix.listener.OnFragmentChangeListener;

public class InvokeSearchFragment extends Fragment implements View.OnClickListener{

	OnFragmentChangeListener mChangeListener;
	LinearLayout layout_start,layout_end,layout_by;
	TextView tv_start,tv_end,tv_by;
	Spinner spinner_type;
	ArrayAdapter<CharSequence>  mTypeAdapter;
	String [] arrayCode;
	/**
	 * code starts as "0", the same type value the list fragment uses before any search.
	 */
	String  code = "0",startTime,endTime,byTime;
	
	Button btn_del_start,btn_del_end,btn_del_by,btn_sure;
	
	DatePickerDialog mDatePickerDialog;
	/**
	 * Which date the open picker edits: 0 start, 1 end, 2 the third date; set together with tv_set
	 * before each show.
	 */
	int flag;
	TextView tv_set;
	
	
	@Override
	public void onAttach(Activity activity) {
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_search_invoke, null);
		
		layout_start = (LinearLayout) v.findViewById(R.id.layout_invoke_search_startDate);
		layout_end =(LinearLayout) v.findViewById(R.id.layout_invoke_search_endDate);
		layout_by =(LinearLayout) v.findViewById(R.id.layout_invoke_search_byDate);
		
		tv_start =(TextView) v.findViewById(R.id.tv_invoke_search_startDate_edit);
		tv_end =(TextView) v.findViewById(R.id.tv_invoke_search_endDate);
		tv_by =(TextView) v.findViewById(R.id.tv_invoke_search_bytime);
		
		spinner_type = (Spinner) v.findViewById(R.id.spinner_invoke_search_type);
		btn_sure = (Button) v.findViewById(R.id.btn_invoke_search_sure);
		
		btn_del_by = (Button) v.findViewById(R.id.btn_invoke_search_delete_by);
		btn_del_end = (Button) v.findViewById(R.id.btn_invoke_search_delete_end);
		btn_del_start = (Button) v.findViewById(R.id.btn_invoke_delete_start);
		
		btn_del_by.setOnClickListener(this);
		btn_del_end.setOnClickListener(this);
		btn_del_start.setOnClickListener(this);
		
		btn_sure.setOnClickListener(this);
		
		layout_by.setOnClickListener(this);
		layout_start.setOnClickListener(this);
		layout_end.setOnClickListener(this);
		
		// Read once per view; the spinner listener indexes it by position, so a shorter array than
		// the spinner entries throws ArrayIndexOutOfBoundsException.
		arrayCode = getResources().getStringArray(R.array.invoke_type_code);
		
		mTypeAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.invoke_type,
				android.R.layout.simple_spinner_item);
		mTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_type.setAdapter(mTypeAdapter);
		spinner_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				code = arrayCode[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		return v;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_invoke_search_startDate:
			showDatePickDialog(0, tv_start);
			break;
		case R.id.btn_invoke_delete_start:
			tv_start.setText("");
			break;
		case R.id.layout_invoke_search_endDate:
			showDatePickDialog(1, tv_end);
			break;
		case R.id.btn_invoke_search_delete_end:
			tv_end.setText("");
			break;
		case R.id.layout_invoke_search_byDate:
			showDatePickDialog(2, tv_by);
			break;
		case R.id.btn_invoke_search_delete_by:
			tv_by.setText("");
			break;
		case R.id.btn_invoke_search_sure:
			// The dates come from the text views, not from the fields set in onDateSet, so a date
			// cleared with a delete button is sent as an empty string.
			startTime =tv_start.getText().toString().trim();
			endTime =tv_end.getText().toString().trim();
			byTime =tv_by.getText().toString().trim();
			
			Message msg = new Message();
			msg.what = StaticArguments.Invoke_search;
			Bundle mBundle =new Bundle();
			mBundle.putString("code", code);
			mBundle.putString("startTime", startTime);
			mBundle.putString("endTime", endTime);
			mBundle.putString("byTime", byTime);
			msg.setData(mBundle);
			// The host receives the filters in the Bundle; all four keys are always present, with
			// the dates possibly empty.
			mChangeListener.onChange(msg);
			break;

		default:
			break;
		}
	}
	
	public void showDatePickDialog(int input_flag,TextView tv) {
		// 给全局变量赋值
	    flag = input_flag;
	    tv_set = tv;
	   
	    String[] dates;
	   
	    // An empty field opens the picker on today; otherwise the text must be year-month-day
	    // joined by dashes, the form onDateSet writes.
	    if (StringUtils.isEmpty(tv.getText().toString())) {
	    	dates = TimeUtils.getCurrentTimeInString(TimeUtils.DATE_FORMAT_DATE).split("-");
		}else {
			dates =tv.getText().toString().split("-");
		}
	  
	
	    // On API 11 and above the holo light theme is used; both branches build the same listener.
	    if (Build.VERSION.SDK_INT >= 11) {
	        // Built only on the first call; later calls move the existing dialog with updateDate
	        // below.
	        if (mDatePickerDialog == null) {
				mDatePickerDialog = new DatePickerDialog(getActivity(),
						DatePickerDialog.THEME_HOLO_LIGHT,
						new DatePickerDialog.OnDateSetListener() {
	
							@Override
							public void onDateSet(DatePicker view, int year,
													int monthOfYear, int dayOfMonth) {
								// DatePicker months are zero-based, hence the +1, and %02d pads,
								// so month 3 and day 7 become "-03-07".
								String date_Str = String.format("%d-%02d-%02d",
										view.getYear(), view.getMonth() + 1,
										view.getDayOfMonth());
	
								tv_set.setText(date_Str);
								switch (flag) {
								case 0:
									startTime=date_Str;
									break;
								case 1:
									endTime=date_Str;
									break;
								case 2:
									byTime=date_Str;
									break;
								}
							
							}
						}, Integer.valueOf(dates[0]),
								Integer.valueOf(dates[1]) - 1,
								Integer.valueOf(dates[2]));
	    }
	}else {
	 if (mDatePickerDialog == null) {
				mDatePickerDialog = new DatePickerDialog(getActivity(),
						new DatePickerDialog.OnDateSetListener() {
	
							@Override
							public void onDateSet(DatePicker view, int year,
													int monthOfYear, int dayOfMonth) {
								String date_Str = String.format("%d-%02d-%02d",
										view.getYear(), view.getMonth() + 1,
										view.getDayOfMonth());
	
								tv_set.setText(date_Str);
								switch (flag) {
								case 0:
									startTime=date_Str;
									break;
								case 1:
									endTime=date_Str;
									break;
								case 2:
									byTime=date_Str;
									break;
								}
							}
						}, Integer.valueOf(dates[0]),
								Integer.valueOf(dates[1]) - 1,
								Integer.valueOf(dates[2]));
	    }
	}
	// Moves the reused dialog to the date of the field now being edited; without this it would
	// show the previous field's date.
	mDatePickerDialog.updateDate(Integer.valueOf(dates[0]),
			Integer.valueOf(dates[1]) - 1, Integer.valueOf(dates[2]));
	mDatePickerDialog.setCancelable(true);
	mDatePickerDialog.show();
	}
}
