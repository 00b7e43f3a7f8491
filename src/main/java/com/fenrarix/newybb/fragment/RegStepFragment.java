/*
 * Draws a five-stage registration progress bar and highlights every stage up to a given index. The
 * index comes from the "reg_step_num" argument when the view is built. setView can be called again
 * later to move the highlight forward. For each reached stage after the first, the two connector
 * halves leading into it are also coloured.
 */
package com.fenrarix.newybb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;

public class RegStepFragment extends Fragment {
	
	/**
	 * Step icons, indexed 0 to 4 in the order they are bound in onCreateView; tv_step is the
	 * matching array of labels.
	 */
	ImageView[] img_step = new ImageView[5];//暂定有五个
	TextView[] tv_step = new TextView[5];//暂定有五个
	/**
	 * Connector halves: entry k sits between step k and step k+1, so five steps need four.
	 * tv_right pairs with it by index.
	 */
	TextView[] tv_left = new TextView[4];//暂定四条线
	TextView[] tv_right = new TextView[4];//暂定四条线
	/**
	 * Index of the last finished step; -1 leaves every step unhighlighted.
	 */
	int Step_Num = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The fragment must be created with arguments holding "reg_step_num"; otherwise
		// getArguments() gives nothing to read from.
		Step_Num = getArguments().getInt("reg_step_num");
		View mRegStepView = inflater.inflate(R.layout.fragment_registration_step, null);
		img_step[0] = (ImageView)mRegStepView.findViewById(R.id.img_reg_step_reg);
		tv_step[0] = (TextView)mRegStepView.findViewById(R.id.tv_reg_step_reg);
		img_step[1] = (ImageView)mRegStepView.findViewById(R.id.img_reg_step_certify);
		tv_step[1] = (TextView)mRegStepView.findViewById(R.id.tv_reg_step_certify);
		img_step[2] = (ImageView)mRegStepView.findViewById(R.id.img_reg_step_settle);
		tv_step[2] = (TextView)mRegStepView.findViewById(R.id.tv_reg_step_settle);
		img_step[3] = (ImageView)mRegStepView.findViewById(R.id.img_reg_step_info);
		tv_step[3] = (TextView)mRegStepView.findViewById(R.id.tv_reg_step_info);
		img_step[4] = (ImageView)mRegStepView.findViewById(R.id.img_reg_step_complete);
		tv_step[4] = (TextView)mRegStepView.findViewById(R.id.tv_reg_step_complete);
		tv_left[0] = (TextView)mRegStepView.findViewById(R.id.tv_reg_step_left_1);
		tv_right[0] = (TextView)mRegStepView.findViewById(R.id.tv_reg_step_right_1);
		tv_left[1] = (TextView)mRegStepView.findViewById(R.id.tv_reg_step_left_2);
		tv_right[1] = (TextView)mRegStepView.findViewById(R.id.tv_reg_step_right_2);
		tv_left[2] = (TextView)mRegStepView.findViewById(R.id.tv_reg_step_left_3);
		tv_right[2] = (TextView)mRegStepView.findViewById(R.id.tv_reg_step_right_3);
		tv_left[3] = (TextView)mRegStepView.findViewById(R.id.tv_reg_step_left_4);
		tv_right[3] = (TextView)mRegStepView.findViewById(R.id.tv_reg_step_right_4);
		// Runs only after all arrays are filled, because setView dereferences their entries.
		setView(Step_Num);
		return mRegStepView;
	}

	/**
	 * Colours steps 0..num blue, so num must stay within -1..4 or the loop runs past the arrays.
	 * Example: num 2 highlights steps 0, 1 and 2 and connectors 0 and 1. It never resets colours,
	 * so a smaller num later leaves the earlier highlighting in place.
	 */
	public void setView(int num) {//传入的是当前刚刚已经完成的，既进入下一步的
		this.Step_Num = num;
		if(Step_Num >= 0){
			for (int j = 0; j <= Step_Num; j++) {
				img_step[j].setImageResource(R.drawable.img_scroll_selete);
				tv_step[j].setTextColor(getActivity().getResources().getColor(R.color.tv_text_blue));
				// Step j is reached through connector j-1, so both halves of that connector turn
				// blue.
				if(j != 0){//从第二个开始，左右两条线均为蓝色
					tv_left[j-1].setBackgroundColor(getActivity().getResources().getColor(R.color.tv_text_blue));
					tv_right[j-1].setBackgroundColor(getActivity().getResources().getColor(R.color.tv_text_blue));
				}
			}
		}
	}
}
