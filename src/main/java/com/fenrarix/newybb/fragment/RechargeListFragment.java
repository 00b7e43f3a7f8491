/*
 * Hosts two tabs in a FragmentTabHost: a today list backed by RechargeTodayFragment and a history
 * list backed by RechargeHistoryFragment. Both are nested through the child fragment manager. The
 * left image sends a Repayment_Back message to the hosting activity through
 * OnFragmentChangeListener.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.listener.OnFragmentChangeListener;

public class RechargeListFragment extends Fragment implements View.OnClickListener {
	FragmentTabHost myTabhost;
	ImageView img_left, img_right;
	OnFragmentChangeListener mChangeListener;

	@Override
	public void onAttach(Activity activity) {
		// The hosting activity must implement OnFragmentChangeListener, otherwise this cast throws
		// ClassCastException when the fragment attaches.
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRechargeView = inflater.inflate(R.layout.activity_records, null);
		myTabhost = (FragmentTabHost) mRechargeView.findViewById(android.R.id.tabhost);
		// Using the child fragment manager nests the tab fragments inside this fragment. setup
		// must run before any addTab call.
		myTabhost.setup(getActivity(), getChildFragmentManager(),
				android.R.id.tabcontent);

		TabHost.TabSpec[] tabs = new TabHost.TabSpec[2];

		// Tabs are tagged "0" and "1" by their position.
		tabs[0] = myTabhost.newTabSpec(String.valueOf(0));
		View Intab1 = prepareTabView(
				getActivity(), R.string.tv_records_today,
				R.drawable.draw_records_tab_style);
		tabs[0].setIndicator(Intab1);
		myTabhost.addTab(tabs[0], RechargeTodayFragment.class,
				null);

		tabs[1] = myTabhost.newTabSpec(String.valueOf(1));
		View Intab2 = prepareTabView(
				getActivity(), R.string.tv_records_history,
				R.drawable.draw_records_tab_style);
		tabs[1].setIndicator(Intab2);
		myTabhost.addTab(tabs[1], RechargeHistoryFragment.class,
				null);

		img_left = (ImageView) mRechargeView.findViewById(R.id.img_records_left);
		img_right = (ImageView) mRechargeView.findViewById(R.id.img_records_right);
		// INVISIBLE hides the right image but keeps its space in the layout, unlike GONE.
		img_right.setVisibility(View.INVISIBLE);
		img_left.setOnClickListener(this);
		return mRechargeView;
	}

	/**
	 * Inflates the tab label layout, sets its title from the string resource TabLabel and sets its
	 * background from the drawable resource Id.
	 */
	private View prepareTabView(Context context, int TabLabel, int Id) {

		View localView = LayoutInflater.from(context).inflate(
				R.layout.tab_records_label, null);

		((TextView) localView.findViewById(R.id.tab_title))
				.setText(TabLabel);
		((LinearLayout) localView.findViewById(R.id.layout_ancor))
				.setBackgroundDrawable(getResources().getDrawable(Id));
		return localView;
	}

	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		case R.id.img_records_left:
			// Only the `what` code is set. The activity decides what going back means.
			Message msg = new Message();
			msg.what = StaticArguments.Repayment_Back;
			mChangeListener.onChange(msg);
			break;
		default:
			break;
         }
      }
	
}
