/*
 * Shows the signed-in merchant's agent level, team size, total profit share, referrer and the
 * direct and indirect member counts for each level. onCreate binds every view, shows a loading
 * dialog and sends a GET keyed by the MerchantId from UserInfo. HttpUtils then reports back
 * through onPostGet with the request code; that method closes the dialog and fills the views from
 * the parsed MyMearcher. Tapping a level row writes its level code into the shared MyMearcher
 * instance before opening YuanGongActivity, and the right title text opens MyFenRunActivity.
 */
package com.fenrarix.newybb.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.internet.HttpUtils.HttpListener;
import com.fenrarix.newybb.db.MyMearcher;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的代理界面
 * @ClassName: MyMearchActivity 
 */
public class MyMearchActivity extends Activity implements OnClickListener, HttpListener {

	private View include_actionbar;
	private TextView tv_action_right;
	private TextView tv_action_title;
	private ImageView img_action_left;
	private View rl_yuangong_deteal;// 员工的明细
	private View rl_jingli_deteal;// 经理的明细
	private View rl_dongshi_deteal;// 董事长的明细
	private TextView tv_mydengji;// 我的等级
	private TextView tv_mearcher_zongfenrun;// 总分润
	private TextView tv_mearcher_number;// 团队人数
	private TextView tv_meacher_state;// 说明
	private TextView tv_tuijian_name;// 推荐人姓名
	private TextView tv_tuijian_phone;// 推荐人电话
	private TextView tv_yuangong_zhijie_number;// 员工直接人数
	private TextView tv_yuangong_jianjie_number;// 员工间接人数
	private TextView tv_jingli_zhijie_number;// 经理直接人数
	private TextView tv_jingli_jianjie_number;// 经理间接人数
	private TextView tv_dongshi_zhijie_number;// 董事长直接人数
	private TextView tv_dongshi_jianjie_number;// 董事长间接人数
	private ImageView iv_mearcher_head;
	/**
	 * This field is reused by all three detail rows, and each click builds a new Intent for it.
	 */
	private Intent intent;
	private Intent fenrunintent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_mearch);

		// The translucent status flag exists only from API 19, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		include_actionbar = findViewById(R.id.include_actionbar);
		rl_yuangong_deteal = findViewById(R.id.rl_yuangong_deteal);
		rl_jingli_deteal = findViewById(R.id.rl_jingli_deteal);
		rl_dongshi_deteal = findViewById(R.id.rl_dongshi_deteal);
		iv_mearcher_head = (ImageView) findViewById(R.id.iv_mearcher_head);
		tv_mydengji = (TextView) findViewById(R.id.tv_mydengji);
		tv_mearcher_zongfenrun = (TextView) findViewById(R.id.tv_mearcher_zongjiner);
		tv_mearcher_number = (TextView) findViewById(R.id.tv_mearcher_number);
		tv_meacher_state = (TextView) findViewById(R.id.tv_meacher_state);
		tv_tuijian_name = (TextView) findViewById(R.id.tv_tuijian_name);
		tv_tuijian_phone = (TextView) findViewById(R.id.tv_tuijian_phone);
		tv_yuangong_zhijie_number = (TextView) findViewById(R.id.tv_yuangong_zhijie_number);
		tv_yuangong_jianjie_number = (TextView) findViewById(R.id.tv_yuangong_jianjie_number);
		tv_jingli_zhijie_number = (TextView) findViewById(R.id.tv_jingli_zhijie_number);
		tv_jingli_jianjie_number = (TextView) findViewById(R.id.tv_jingli_jianjie_number);
		tv_dongshi_zhijie_number = (TextView) findViewById(R.id.tv_dongshi_zhijie_number);
		tv_dongshi_jianjie_number = (TextView) findViewById(R.id.tv_dongshi_jianjie_number);
		include_actionbar.setVisibility(View.VISIBLE);
		img_action_left = (ImageView) include_actionbar.findViewById(R.id.img_action_left);
		tv_action_title = (TextView) include_actionbar.findViewById(R.id.tv_action_title);
		tv_action_right = (TextView) include_actionbar.findViewById(R.id.tv_action_right);
		tv_action_right.setText("我的分润");
		tv_action_title.setText("我要赚钱");
		img_action_left.setVisibility(View.VISIBLE);
		tv_action_right.setVisibility(View.VISIBLE);
		// This activity is the one listener for the back icon, the three detail rows and the right
		// text; onClick dispatches on the view id.
		img_action_left.setOnClickListener(this);
		rl_yuangong_deteal.setOnClickListener(this);
		rl_jingli_deteal.setOnClickListener(this);
		rl_dongshi_deteal.setOnClickListener(this);
		tv_action_right.setOnClickListener(this);

		// The only place that closes this dialog is onPostGet, when it handles MY_MEARCHER_HTTP.
		LoadingDialog.showDialog(MyMearchActivity.this, "请稍等...", false);
		getMyMearcherInfo();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_action_left:
			finish();
			break;
		case R.id.tv_action_right:
			fenrunintent = new Intent(MyMearchActivity.this, MyFenRunActivity.class);
			startActivity(fenrunintent);

			break;
		case R.id.rl_yuangong_deteal:// 员工的明细
			intent = new Intent(MyMearchActivity.this, YuanGongActivity.class);
			// The level code is stored on the MyMearcher instance from getInfo() before the
			// activity starts: 1 for the employee row, 2 for the manager row and 3 for the
			// chairman row.
			MyMearcher.getInfo().setMearcher_type("1");
			startActivity(intent);
			break;
		case R.id.rl_jingli_deteal:// 经理的明细
			intent = new Intent(MyMearchActivity.this, YuanGongActivity.class);
			MyMearcher.getInfo().setMearcher_type("2");
			startActivity(intent);
			break;
		case R.id.rl_dongshi_deteal:// 董事长的明细
			intent = new Intent(MyMearchActivity.this, YuanGongActivity.class);
			MyMearcher.getInfo().setMearcher_type("3");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds the query from a single MerchantId parameter and issues a GET through HttpUtils,
	 * passing this activity as the listener and MY_MEARCHER_HTTP as the code that onPostGet
	 * switches on.
	 */
	private void getMyMearcherInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("MerchantId", UserInfo.getInfo().getMerchantId());
		HttpUtils.httpGet(HttpUtils.getUrlWithParas("http://pay.example:26008/api/jupos/getsubuserinfo.html", map), this, StaticArguments.MY_MEARCHER_HTTP);
	}

	/**
	 * Nothing needs doing before the request starts, because onCreate has already shown the
	 * loading dialog.
	 */
	@Override
	public void onPreGet() {

	}

	@Override
	public void onPostGet(Message msg) {
		// Dispatches on the request code that was passed to httpGet; any other code is ignored.
		switch (msg.what) {
		case StaticArguments.MY_MEARCHER_HTTP:// 我的代理列表
			// The dialog is closed before any checks, so it goes away even when the response or
			// its parse result is null.
			LoadingDialog.closeDialog();
			HttpResponse myMearcherResponse = (HttpResponse) msg.obj;
			if (myMearcherResponse != null) {
				// Parses the raw body into a MyMearcher; a null result leaves the screen unchanged
				// and shows no message.
				MyMearcher myMearcherMsg = HttpUtil.getMyMearcherMsg(myMearcherResponse.getResponseBody());
				if (myMearcherMsg != null) {
					// Only respCode 00 fills the views; any other code shows the server's msg in a
					// short toast.
					if ("00".equals(myMearcherMsg.getRespCode())) {
						String userlevel = myMearcherMsg.getUserlevel();
						// userlevel chooses the avatar and the level label: 1 for employee, 2 for
						// manager, 3 for chairman; any other value leaves both as the layout set
						// them.
						if ("1".equals(userlevel)) {
							// 员工
							iv_mearcher_head.setImageResource(R.drawable.mearcher_yuangong);
							tv_mydengji.setText("员工");
						} else if ("2".equals(userlevel)) {
							// 经理
							iv_mearcher_head.setImageResource(R.drawable.mearcher_jingli);
							tv_mydengji.setText("经理");
						} else if ("3".equals(userlevel)) {
							// 董事长
							iv_mearcher_head.setImageResource(R.drawable.mearcher_donshizhang);
							tv_mydengji.setText("董事长");
						}
						// The count and text fields are set for every level, straight from the
						// response strings.
						tv_mearcher_number.setText(myMearcherMsg.getNum());// 团队人数
						tv_mearcher_zongfenrun.setText(myMearcherMsg.getNumtrade());// 总分润
																					// --
																					// 我的交易
						tv_meacher_state.setText(myMearcherMsg.getExmsg());// 说明
						tv_tuijian_name.setText(myMearcherMsg.getPrname());// 推荐人姓名
						tv_tuijian_phone.setText(myMearcherMsg.getPrtelNo());// 推荐人电话
						tv_yuangong_zhijie_number.setText(myMearcherMsg.getLowNum1());// 员工直接人数
						tv_yuangong_jianjie_number.setText(myMearcherMsg.getLowNum2());// 员工间接人数
						tv_jingli_zhijie_number.setText(myMearcherMsg.getMidNum1());// 经理直接人数
						tv_jingli_jianjie_number.setText(myMearcherMsg.getMidNum2());// 经理间接人数
						tv_dongshi_zhijie_number.setText(myMearcherMsg.getHigNum1());// 董事长直接人数
						tv_dongshi_jianjie_number.setText(myMearcherMsg.getHigNum2());// 董事长间接人数

					} else {
						Toast.makeText(MyMearchActivity.this, myMearcherMsg.getMsg(), Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		default:
			break;
		}
	}

}
