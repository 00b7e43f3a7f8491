/*
 * Runs a phone top-up flow in one fragment container. The entry fragment starts in place, and a
 * history list or a confirmation fragment replaces it on the back stack; currentStep records which
 * one is shown so initTilte can set up the action bar. Fragments report user actions through
 * onChange messages, which open the contact picker or a payment activity. Their results come back
 * in onActivityResult, which passes a picked number to the entry fragment's handler, moves on to
 * the confirmation step, or closes the activity. currentStep is saved across recreation and has to
 * be changed together with every back stack push and pop.
 */
package com.fenrarix.newybb.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.newybb.fragment.RechargeListFragment;
import com.fenrarix.newybb.fragment.RechargeOneFragment;
import com.fenrarix.newybb.fragment.RechargeSureFragment;

public class RechargeActivity extends FragmentActivity implements
		OnFragmentChangeListener, OnClickListener {
	RechargeOneFragment mOneFragment;
	RechargeSureFragment mChongSureFragment;
	RechargeListFragment mChongListFragment;
	/**
	 * Request code for the contact picker; onActivityResult matches on it to read the chosen
	 * contact.
	 */
	private static final int PICK_CONTACT = 0;
	View actionBar;
	ImageView img_left;
	TextView tv_title, tv_right;
	/**
	 * Indexed by currentStep, but initTilte reads only entries 0 and 2.
	 */
	String[] step_info = new String[] { "手机充值", "充值记录", "提示" };
	/**
	 * 0 is the entry fragment, 1 the history list set by OnStep_2_replace, 2 the confirmation set
	 * by OnStep_3_replace; back navigation decrements it, so from 1 it returns to 0.
	 */
	int currentStep = 0; // 步骤 用于标记fragment的显示
	/**
	 * Last number read from the contact picker, also sent to the entry fragment's handler.
	 */
	String Phone_number;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window flags and requestWindowFeature are set before setContentView, because Android
		// rejects a window feature request once content has been set.
		getWindow()
				.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
						WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_parent);
		// The step is restored before initActionbar so the title matches the fragment that the
		// fragment manager re-creates.
		if (savedInstanceState != null) {
			currentStep = savedInstanceState.getInt("currentStep");
		}
		initActionbar();
		// After recreation the fragment manager re-adds the tagged fragment by itself; looking it
		// up by tag "one" avoids adding a second copy and keeps mOneFragment pointing at the live
		// instance that onActivityResult sends messages to.
		mOneFragment = (RechargeOneFragment) getSupportFragmentManager().findFragmentByTag("one");
		if (mOneFragment == null) {
			mOneFragment = new RechargeOneFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_parent_fragmenthost, mOneFragment, "one")
					.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate so initTilte shows the right action bar after a configuration
		// change.
		outState.putInt("currentStep", currentStep);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Binds the action bar views and sets this activity as their click listener; it has to run
	 * before initTilte, which uses these fields.
	 */
	private void initActionbar() {
		actionBar = findViewById(R.id.include_actionbar);
		tv_title = (TextView) actionBar.findViewById(R.id.tv_action_title);
		img_left = (ImageView) actionBar.findViewById(R.id.img_action_left);
		tv_right = (TextView) actionBar.findViewById(R.id.tv_action_right);
		img_left.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(this);
		img_left.setOnClickListener(this);
		initTilte();
	}

	private void initTilte() {// 初始化actionbar的格式
		// Step 0 shows the title with the history button, step 2 shows the title without it, and
		// steps 1 and 3 hide the whole bar; any other value leaves the bar unchanged.
		switch (currentStep) {
		case 0:
			actionBar.setVisibility(View.VISIBLE);
			tv_title.setText(step_info[currentStep]);
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText("充值历史");
			break;
		case 1:
			actionBar.setVisibility(View.GONE);
			break;
		case 2:
			actionBar.setVisibility(View.VISIBLE);
			tv_title.setText(step_info[currentStep]);
			tv_right.setVisibility(View.GONE);
			break;
		case 3:
			actionBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// At step 2 the back key closes the activity instead of popping back to the entry
		// fragment. Otherwise it pops one level, for example from step 1 back to 0 with the title
		// restored, or finishes when the stack is empty. It returns true so the system does not
		// also handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentStep == 2) {
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			} else {
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					getSupportFragmentManager().popBackStack();
					currentStep--;
					initTilte();
				} else {
					finish();
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_right);
				}
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			// Works like the back key, except that at step 2 it pops the stack before finishing.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				if(currentStep==2){
					finish();
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_right);
				}else{
					 currentStep--;
				}
			
				initTilte();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			}

			break;
		case R.id.tv_action_right:
			// History is opened only when a merchant id is present and non-empty; otherwise a
			// not-logged-in toast is shown.
			if (UserInfo.getInfo().getMerchantId() == null
					|| UserInfo.getInfo().getMerchantId().equals("")) {
				ShowToast.showToast(this, R.string.txt_un_login);
			} else {
				OnStep_2_replace();
			}
			break;
		}
	}

	
	/**
	 * Replaces the current fragment with the confirmation one and adds it to the back stack.
	 * commitAllowingStateLoss lets this run from onActivityResult or a message after state has
	 * been saved without throwing, but the transaction may be lost if the activity is then
	 * restored.
	 */
	private void OnStep_3_replace() {
		mChongSureFragment = new RechargeSureFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.layout_parent_fragmenthost,
				mChongSureFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		currentStep = 2;
		initTilte();

	}

	/**
	 * Same pattern as OnStep_3_replace, but for the history list at step 1; the back stack entry
	 * lets back navigation return to the entry fragment.
	 */
	private void OnStep_2_replace() {
		mChongListFragment = new RechargeListFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.layout_parent_fragmenthost,
				mChongListFragment);
		transaction.addToBackStack(null);
		transaction.commitAllowingStateLoss();
		currentStep = 1;
		initTilte();

	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any result without an intent is ignored for every request code, so a picker or payment
		// screen closed without data changes nothing.
		if (data == null) {
			return;
		}
		switch (requestCode) {
		case PICK_CONTACT:
			switch (resultCode) {
			case RESULT_OK:
				Uri contactData = data.getData();
				String phoneNumber = null;
				if (contactData != null) {
					// Reads the picked contact's row; HAS_PHONE_NUMBER equal to "1" (ignoring
					// case) becomes true and any other value false.
					Cursor cursor = getContentResolver().query(contactData, null, null, null,
							null);
					if (cursor.moveToFirst()) {
						String hasPhone = cursor
								.getString(cursor
										.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
						String id = cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts._ID));
						if (hasPhone.equalsIgnoreCase("1")) {
							hasPhone = "true";
						} else {
							hasPhone = "false";
						}

						if (Boolean.parseBoolean(hasPhone)) {
							// Queries all phone rows for the contact id. Each row overwrites
							// phoneNumber, so the last row wins. If the contact has no number,
							// null is still sent on to the fragment.
							Cursor phones = getContentResolver()
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID
													+ " = ?", new String[] { id }, null);
							while (phones.moveToNext()) {
								phoneNumber = phones
										.getString(phones
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								phones.getString(phones.getColumnIndex("data9"));

							}
							phones.close();
						}

					}
					cursor.close();
					Phone_number = phoneNumber;
					// Hands the number to the entry fragment through its handler under the key
					// PHONENUMBER, with what set to Phone_Book.
					Message msg = new Message();
					msg.what = StaticArguments.Phone_Book;
					Bundle bundle = new Bundle();
					bundle.putString("PHONENUMBER", Phone_number);
					msg.setData(bundle);
					mOneFragment.mHandler.sendMessage(msg);
				}
				break;
			}
			break;
		// Both payment activities are started with 1113, and the result code must also be 1113.
		// The intent flags then select the outcome: DEAL_STEP shows the confirmation, PAY_NOACK
		// closes this activity, and any other flag does nothing.
		case 1113:
			if (resultCode == 1113 && data != null) {
				if(data.getFlags() ==StaticArguments.DEAL_STEP){
					OnStep_3_replace();//支付成功返回含有数据
				}
				else if(data.getFlags() ==StaticArguments.PAY_NOACK){
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onChange(Message message) {
		switch (message.what) {

		case StaticArguments.DEAL_STEP:
			OnStep_3_replace();
			break;

		case StaticArguments.Phone_Book: {// 获取通讯录
			// The contact list opens for picking, and the choice returns to onActivityResult under
			// PICK_CONTACT.
			Intent i = new Intent(Intent.ACTION_PICK);
			i.setData(ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(i, PICK_CONTACT);
			break;
		}

		case StaticArguments.PHONE_USER_NFC://如果是NFC充值
			// Copies the trade fields into extras; the amount moves from key "amount" to
			// "pay_sign_amount".
			Intent mIntent=new Intent(RechargeActivity.this, NFCPayActivity.class);
			mIntent.putExtra("tradeId",message.getData().getString("tradeId"));
			mIntent.putExtra("pay_sign_amount",message.getData().getString("amount"));
			mIntent.putExtra("tradeType",message.getData().getInt("tradeType"));
			startActivityForResult(mIntent, 1113);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			break;
		case StaticArguments.CHOOSE_PAYTYPE:
			// Passes the trade data, including the "ADD" string list, as one bundle of extras; the
			// result returns under request code 1113.
			Intent mintent = new Intent(RechargeActivity.this,
					PayTypeChooseActivity.class);
			Bundle mBundle = new Bundle();
			mBundle.putString("phonenumber",
					message.getData().getString("phonenumber"));
			mBundle.putString("amount", message.getData().getString("amount"));
			mBundle.putInt("tradeType",
					message.getData().getInt("tradeType"));
			mBundle.putString("tradeId",
					message.getData().getString("tradeId"));
			mBundle.putStringArrayList("ADD", message.getData()
					.getStringArrayList("ADD"));
			mintent.putExtras(mBundle);
			startActivityForResult(mintent, 1113);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
		
			break;
		case StaticArguments.Un_Login:
			ShowToast.showToast(this, R.string.txt_un_login);
			break;
		case StaticArguments.PAY_NOACK:
			ShowToast.showToast(this, R.string.txt_request_error);
			break;
		// Repeats the left-button back logic for fragments that ask to go back through a message.
		case 1064:
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
				if (currentStep == 2) {
					finish();
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_right);
				} else {
					currentStep--;
				}
				initTilte();
			} else {
				finish();
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_right);
			}
			break;

		default:
			break;
		}
	}
}
