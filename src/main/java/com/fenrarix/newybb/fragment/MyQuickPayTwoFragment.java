/*
 * Collects the card holder's identity document on the second quick-pay page. It shows the holder
 * name from QuickInfo, lets the user pick a document type from a sliding list and, for some user
 * types, edit the number in a popup. It then checks the number before moving on. onCreateView
 * wires everything and seeds QuickInfo with the default type; the list click, the popup's text
 * watcher and checkIdCardMsg all write into shared view fields and type_code. Each value is shown
 * twice, once in the document block and once in the user block, and both views are kept in step.
 */
package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.internet.StringUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.adapter.UserCardTypeAdapter;
import com.fenrarix.newybb.db.Mearchan;
import com.fenrarix.newybb.db.QuickInfo;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.EditTextMethod;

import java.util.ArrayList;

/**
 * 快捷支付第二页
 */
public class MyQuickPayTwoFragment extends Fragment implements View.OnClickListener {
	private TextView tv_idcard_name;
	private TextView tv_idcard_type;
	private TextView tv_idcard_number;
	private TextView tv_user_cardnumber;
	private TextView tv_user_cardtype;
	private TextView tv_user_name;
	private View mQuickPayTwoView;
	private LinearLayout ll_cardtype;
	private ListView lv_cardtype;
	private View ll_idcard_message;
	private ArrayList<String> arrayList;
	private Button btn_next_step;
	private String user_type;
	private boolean flag;
	private View ll_fragmetidcard_rootview;
	private PopupWindow popwindow;
	/**
	 * Numeric code of the chosen document type, set by the list click and read by checkIdCardMsg;
	 * it starts at "0", the ID card code, so the ID card format check applies until another type
	 * is picked.
	 */
	String type_code = "0";
	OnFragmentChangeListener mChangeListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnFragmentChangeListener, otherwise this cast throws
		// ClassCastException during attach.
		mChangeListener = (OnFragmentChangeListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Read on each view creation: "1" prefills the document number from UserInfo, "3" makes
		// the type and number views tappable, and any other value does neither.
		user_type = Mearchan.getMearchan().getUser_type();

		mQuickPayTwoView = inflater.inflate(R.layout.fragment_myquick_pay_two,
				null);
		// 绑定用户基本信息
		tv_idcard_name = (TextView) mQuickPayTwoView
				.findViewById(R.id.tv_idcard_name);
		tv_idcard_type = (TextView) mQuickPayTwoView
				.findViewById(R.id.tv_idcard_type);
		tv_idcard_number = (TextView) mQuickPayTwoView
				.findViewById(R.id.tv_idcard_number);
		tv_user_cardnumber = (TextView) mQuickPayTwoView
				.findViewById(R.id.tv_user_cardnumber);
		tv_user_cardtype = (TextView) mQuickPayTwoView
				.findViewById(R.id.tv_user_cardtype);
		tv_user_name = (TextView) mQuickPayTwoView.findViewById(R.id.tv_user_name);
		ll_idcard_message = mQuickPayTwoView.findViewById(R.id.ll_idcard_message);
		ll_cardtype = (LinearLayout) mQuickPayTwoView
				.findViewById(R.id.ll_cardtype);
		lv_cardtype = (ListView) mQuickPayTwoView.findViewById(R.id.lv_cardtype);
		btn_next_step = (Button) mQuickPayTwoView
				.findViewById(R.id.btn_next_step);
		ll_fragmetidcard_rootview = mQuickPayTwoView
				.findViewById(R.id.ll_fragmetidcard_rootview);
		// 添加证件类型
		arrayList = new ArrayList<String>();
		arrayList.add("身份证");
		arrayList.add("护照");
		arrayList.add("军官证");
		arrayList.add("士官证");
		arrayList.add("港澳通行证");
		arrayList.add("警官证");
		arrayList.add("外国人居留证");
		arrayList.add("台胞证");
		// The order of the list only affects display; the code stored for a row comes from the
		// text comparison in the click handler, not from its position.
		lv_cardtype.setAdapter(new UserCardTypeAdapter(getActivity(), arrayList));
		lv_cardtype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View item, int arg2,
					long arg3) {
				// The row's own label is read back, so the selection depends on the adapter
				// putting the type name into tv_question_type.
				TextView tv_question_type = (TextView) item
						.findViewById(R.id.tv_question_type);
				String str_cardtype = tv_question_type.getText().toString();
				// Maps the row label to its type code, e.g. 护照 (passport) gives "1" and 台胞证 gives
				// "18"; a label matching none of these leaves the previous type_code in place.
				if ("身份证".equals(str_cardtype)) {
					// 身份证
					type_code = "0";
				} else if ("护照".equals(str_cardtype)) {
					// 护照
					type_code = "1";
				} else if ("军官证".equals(str_cardtype)) {
					// 军官证
					type_code = "2";
				} else if ("士官证".equals(str_cardtype)) {
					// 士官证
					type_code = "3";
				} else if ("港澳通行证".equals(str_cardtype)) {
					// 港澳通行证
					type_code = "4";
				} else if ("警官证".equals(str_cardtype)) {
					// 警官证
					type_code = "9";
				} else if ("外国人居留证".equals(str_cardtype)) {
					// 外国人居留证
					type_code = "12";
				} else if ("台胞证".equals(str_cardtype)) {
					// 台胞证
					type_code = "18";
				}
				// QuickInfo keeps only the code, while both labels show the chosen name.
				QuickInfo.getInfo().setIdType(type_code);
				tv_user_cardtype.setText(str_cardtype);
				tv_idcard_type.setText(str_cardtype);
				// Slides the list down out of view; the name and number clicks, disabled while the
				// list was open, are turned back on below.
				ll_cardtype.setAnimation(getCloseAnimation());
				ll_cardtype.setVisibility(View.GONE);
				getCloseAnimation().start();
				tv_idcard_name.setClickable(true);
				tv_idcard_number.setClickable(true);
			}
		});

		btn_next_step.setOnClickListener(this);
		// Stores the default type up front so QuickInfo holds an id type even if the user never
		// opens the list.
		QuickInfo.getInfo().setIdType(type_code);
		tv_idcard_name.setText(QuickInfo.getInfo().getCardHolderName());
		tv_user_name.setText(QuickInfo.getInfo().getCardHolderName());
		if ("1".equals(user_type)) {
			tv_user_cardnumber.setText(UserInfo.getInfo().getIdno());
			tv_idcard_number.setText(UserInfo.getInfo().getIdno());
		} else if ("3".equals(user_type)) {
			tv_idcard_type.setOnClickListener(this);
			tv_idcard_number.setOnClickListener(this);
		}

		return mQuickPayTwoView;
	}

	/**
	 * Moves a view up from one own height below its final place into position over 300 ms; used
	 * when the type list opens.
	 */
	public TranslateAnimation getShowAnimation() {
		TranslateAnimation mShowAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(300);
		return mShowAction;
	}

	/**
	 * The reverse of getShowAnimation: moves the view from its place down by its own height over
	 * 300 ms.
	 */
	private TranslateAnimation getCloseAnimation() {
		TranslateAnimation mCloseAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		mCloseAction.setDuration(300);
		return mCloseAction;
	}

	private void showPopWindow(final String str_typename, String usermsg) {
		View inflate_maxpopwindow = LayoutInflater.from(getActivity())
				.inflate(R.layout.popwindow_inflater, null);

		// Fixed size in pixels; the last argument makes the popup focusable so its EditText can
		// receive keyboard input.
		popwindow = new PopupWindow(inflate_maxpopwindow, 930, 260, true);
		ImageView iv_hide_popupwindow = (ImageView) inflate_maxpopwindow
				.findViewById(R.id.iv_hide_popupwindow);
		final EditText et_input_neirong = (EditText) inflate_maxpopwindow
				.findViewById(R.id.et_input_neirong);
		TextView tv_input_typename = (TextView) inflate_maxpopwindow
				.findViewById(R.id.tv_input_typename);

		tv_input_typename.setText(str_typename);

		// Document numbers are displayed through EditTextMethod as the transformation instead of
		// as plain text.
		if ("证件号码".equals(str_typename)) {
			et_input_neirong.setTransformationMethod(new EditTextMethod());
		}

		et_input_neirong.requestFocus();
		// Prefilled with the current value so the user edits rather than retypes it, then the soft
		// keyboard is toggled open.
		et_input_neirong.setText(usermsg);
		((InputMethodManager) et_input_neirong.getContext().getSystemService(
				getActivity().INPUT_METHOD_SERVICE)).toggleSoftInput(0,
				InputMethodManager.HIDE_IMPLICIT_ONLY);

		et_input_neirong.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Every edit is copied live into both views of the field named by the popup label, so
			// there is no confirm step; closing the popup keeps the last typed text.
			public void afterTextChanged(Editable s) {
				if ("证件号码".equals(str_typename)) {
					tv_user_cardnumber.setText(s.toString());
					tv_idcard_number.setText(s.toString());
				} else if ("证件类型".equals(str_typename)) {
					tv_idcard_type.setText(s.toString());
					tv_user_cardtype.setText(s.toString());
				} else if ("姓名".equals(str_typename)) {
					tv_user_name.setText(s.toString());
					tv_idcard_name.setText(s.toString());
				}
			}
		});

		iv_hide_popupwindow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (popwindow.isShowing()) {
					popwindow.dismiss();
				}
			}
		});

		popwindow
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_quickpay_et_bg));
		popwindow.showAsDropDown(ll_idcard_message);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next_step:
			checkIdCardMsg();
			break;
		// Opens the type list with the slide-in animation and blocks name and number clicks until
		// a type is picked.
		case R.id.tv_idcard_type:
			ll_cardtype.setAnimation(getShowAnimation());
			ll_cardtype.setVisibility(View.VISIBLE);
			getShowAnimation().start();

			tv_idcard_name.setClickable(false);
			tv_idcard_number.setClickable(false);
			break;
		case R.id.tv_idcard_number:
			showPopWindow("证件号码", tv_idcard_number.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the number shown on screen and sets an error on tv_idcard_number if it fails; on
	 * success it clears the error, notifies the host and saves the number.
	 */
	public void checkIdCardMsg() {
		flag = true;
		String IdCardStr = tv_idcard_number.getText().toString().trim();
		if (StringUtils.isEmpty(IdCardStr)) {
			tv_idcard_number.setError("身份证号不能为空");
			this.flag = false;
		} else {
			// Drops the last character so it is excluded from the digit test, which lets a
			// trailing X pass; e.g. "11010119900101123X" leaves 17 digits and passes.
			String nonCheckCodeCardId = IdCardStr.substring(0,
					IdCardStr.length() - 1);
			// The format rule applies only to type "0": it needs at least 14 digits before the
			// last character. Other types pass with any non-empty text.
			if ("0".equals(type_code) && nonCheckCodeCardId != null
					&& (nonCheckCodeCardId.trim().length() < 14 || !nonCheckCodeCardId
							.matches("\\d+"))) {
				tv_idcard_number.setError("身份证号格式错误");
				this.flag = false;
			} else {
				tv_idcard_number.setError(null);
				Message msg = new Message();
				msg.what = 1073;
				// The host activity receives message code 1073 and decides what comes next; the
				// number is saved to QuickInfo only after that call returns.
				mChangeListener.onChange(msg);
				QuickInfo.getInfo().setCardHolderId(IdCardStr);
			}

		}
	}
}
