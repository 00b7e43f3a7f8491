/*
 * Shows a fixed result screen with a pass icon and one visible button, and pressing that button
 * closes the hosting activity with a slide-out animation. onCreateView inflates the layout, wires
 * both buttons to onClick, then calls initView, which overwrites the layout's text and visibility.
 * The host activity must implement OnFragmentChangeListener, because onAttach casts it and the
 * back button reports through it.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.listener.OnFragmentChangeListener;

public class RechargeSureFragment extends Fragment implements View.OnClickListener{
	
	TextView tv_congratulations, tv_through;
	ImageView img_icon;
	
	Button btn_sure, btn_back;
	
	OnFragmentChangeListener mChangeListener;
	
	static String msgs = "";
	static int type;
	
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException when the host activity does not implement
		// OnFragmentChangeListener, so attaching fails at once rather than at the first click.
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tzero_two, null);
		
		img_icon = (ImageView) v.findViewById(R.id.img_face);
		tv_congratulations = (TextView) v.findViewById(R.id.tv_congratulations);
		tv_through = (TextView) v.findViewById(R.id.tv_through);
		
		btn_back = (Button) v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_sure = (Button) v.findViewById(R.id.btn_sure);
		btn_sure.setOnClickListener(this);
		initView();
		return v;
	}
	
	/**
	 * Runs only after every view has been looked up, so none of these fields are null here; it
	 * hides the subtitle and the back button, leaving btn_sure as the only action.
	 */
	private void initView() {
		tv_congratulations.setText("充值成功");
		tv_through.setVisibility(View.GONE);
		btn_sure.setText("返回");
		img_icon.setImageResource(R.drawable.t_icon_pass);

		btn_back.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sure:
			getActivity().finish();
			// overridePendingTransition applies to the transition started by the finish() call
			// just before it, so these two calls must stay in this order.
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		case R.id.btn_back:
			Message myMsg = new Message();
			myMsg.what = 1076;
			mChangeListener.onChange(myMsg);
			break;
		}
		
	}
}
