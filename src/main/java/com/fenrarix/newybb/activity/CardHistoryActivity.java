/*
 * Lists saved cards so the user can pick one and return it to the caller. The intent extra CARD
 * picks the source: 0, or no extras, loads BankListChange.getCard, and any other value loads
 * getEditCard, each with its own title. A null or empty list shows the no-card text instead of the
 * list. Tapping a row returns that card's fields as a four-element String array under the extra
 * card, with result code StaticArguments.CARD, and finishes.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.newybb.adapter.CardAdapter;
import com.fenrarix.utils.BankListChange;

import java.util.List;
import java.util.Map;

public class CardHistoryActivity extends Activity implements OnClickListener {
	View actionBar;
	TextView tv_title;
	ImageView img_left;
	TextView	tv_nocard;
	ListView list_card;
	CardAdapter mAdapter;
	int card_step=0;//0 银行卡  1信用卡
	List<Map<String,String>>	cards;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_history);
		// With no extras at all, card_step keeps its initial 0, the same value getIntExtra would
		// fall back to.
		if(this.getIntent().getExtras()!=null){
			card_step = this.getIntent().getIntExtra("CARD", 0);
		}
		initActionbar();
		initView();	
	}
	/**
	 * initActionbar must run first, because tv_title is set here.
	 */
	private void initView() {
		tv_nocard = (TextView) findViewById(R.id.tv_card);
		list_card  = (ListView) findViewById(R.id.list_card);
		if(card_step==0){
			tv_title.setText("银行卡信息");
			cards = BankListChange.getCard(this);
		}else{
			tv_title.setText("信用卡信息");
			cards = BankListChange.getEditCard(this);
		}
		if(cards==null||cards.size()==0){
			list_card.setVisibility(View.GONE);
			tv_nocard.setVisibility(View.VISIBLE);
		}else{
			list_card.setVisibility(View.VISIBLE);
			tv_nocard.setVisibility(View.GONE);
			mAdapter = new CardAdapter(this, cards, R.layout.item_card_history, null, new int[]{R.id.tv_name,R.id.tv_bank_name,R.id.tv_card,R.id.img_bank});
			list_card.setAdapter(mAdapter);
			list_card.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Slot order is fixed: name, bank name, card number, code; a key missing from
					// the row's map leaves null in its slot.
					String[] card =new String[4];
					card[0]=cards.get(position).get("name");//name
					card[1]=cards.get(position).get("bank");//bank name
					card[2]=cards.get(position).get("num");//card number
					card[3]=cards.get(position).get("code");//代码
					Intent mIntent = new Intent();
					mIntent.putExtra("card", card);
					CardHistoryActivity.this.setResult(StaticArguments.CARD, mIntent);
					CardHistoryActivity.this.finish();
				}
			});
		}
	
	}	
	
	private void initActionbar() {
		actionBar = findViewById(R.id.include_actionbar);
		actionBar.setVisibility(View.VISIBLE);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		img_left.setVisibility(View.VISIBLE);
		img_left.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case  R.id.img_action_left://后退键 
			finish();
			overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_right);
			break;

		default:
			break;
		}
	}
}
