/*
 * Two on/off switches for cashier sound and vibration, each stored as a boolean preference that
 * defaults to true when it has never been set. initView reads both values once to pick the switch
 * images. Each tap reads the stored value again, writes its inverse and shows the matching image,
 * so the stored value and the image stay in step.
 */
package com.fenrarix.newybb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.utils.PreferencesUtils;

public class CashierSettingFragment extends Fragment implements View.OnClickListener {
	
	ImageView img_noice;
	ImageView img_vibrate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_cashier_setting, null);
		img_noice = (ImageView) v.findViewById(R.id.img_cashier_setting_noice);
		img_vibrate = (ImageView) v.findViewById(R.id.img_cashier_setting_vibrate);
		img_noice.setOnClickListener(this);
		img_vibrate.setOnClickListener(this);
		initView();
		return v;
	}

	private void initView() {
		// Missing keys read as true, so the switch starts on until the user turns it off.
		boolean noiceFlag = PreferencesUtils.getBoolean(getActivity(),"Cahsier_Noice", true);
		if (noiceFlag) {
			img_noice.setImageResource(R.drawable.btn_switch_on);
		}else {
			img_noice.setImageResource(R.drawable.btn_switch_off);
		}
		boolean vibrateFlag = PreferencesUtils.getBoolean(getActivity(),"Cahsier_Vibrate", true);
		if (vibrateFlag) {
			img_vibrate.setImageResource(R.drawable.btn_switch_on);
		}else {
			img_vibrate.setImageResource(R.drawable.btn_switch_off);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_cashier_setting_noice:
			// Reads the stored value again rather than relying on the image, so each tap flips
			// whatever was last saved.
			boolean noiceFlag = PreferencesUtils.getBoolean(getActivity(),"Cahsier_Noice", true);
			if(noiceFlag){
				img_noice.setImageResource(R.drawable.btn_switch_off);
				PreferencesUtils.putBoolean(getActivity(),"Cahsier_Noice", false);
			}else{
				img_noice.setImageResource(R.drawable.btn_switch_on);
				PreferencesUtils.putBoolean(getActivity(),"Cahsier_Noice", true);
			}
			break;
		case R.id.img_cashier_setting_vibrate:
			// Same toggle as the sound switch, but under its own key, so the two settings change
			// independently.
			boolean vibrateFlag = PreferencesUtils.getBoolean(getActivity(),"Cahsier_Vibrate", true);
			if(vibrateFlag){
				img_vibrate.setImageResource(R.drawable.btn_switch_off);
				PreferencesUtils.putBoolean(getActivity(),"Cahsier_Vibrate", false);
			}else{
				img_vibrate.setImageResource(R.drawable.btn_switch_on);
				PreferencesUtils.putBoolean(getActivity(),"Cahsier_Vibrate", true);
			}
			break;

		default:
			break;
		}
		
	}

}
