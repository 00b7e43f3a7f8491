package com.fenrarix.newybb.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.HttpURL;
import com.fenrarix.app.YbbApplication;
import com.fenrarix.customview.LoadingDialog;
import com.fenrarix.customview.ShowToast;
import com.fenrarix.internet.HttpResponse;
import com.fenrarix.internet.HttpUtils;
import com.fenrarix.listener.OnFragmentChangeListener;
import com.fenrarix.newybb.activity.AgentInfoActivity;
import com.fenrarix.newybb.activity.CashierActivity;
import com.fenrarix.newybb.activity.MyDIYMenuActivity;
import com.fenrarix.newybb.adapter.DragAdapter;
import com.fenrarix.newybb.bean.App;
import com.fenrarix.newybb.bean.AppManage;
import com.fenrarix.newybb.db.UserInfo;
import com.fenrarix.utils.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页第二个标签：应用宫格。点击打开应用，长按进入编辑（拖动换位、删除）
 */
public class MainPointsFragment extends Fragment implements
		View.OnClickListener, HttpUtils.HttpListener {
	/** 宫格是否处于编辑（删除）状态，DragAdapter删除后也置为true */
	public static boolean isDelete = false;

	GridView userGridView;
	DragAdapter mDragAdapter;
	List<App> appsList;
	List<App> otherAppList;
	Dialog mJiHuoDialog;
	EditText et_jihuo_number;
	OnFragmentChangeListener mChangeListener;

	@Override
	public void onAttach(Activity activity) {
		mChangeListener = (OnFragmentChangeListener) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 检查商户是否已激活，未激活时弹出激活对话框
		HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp()
				+ HttpURL.checkActivate, getMapData(null)), this, 4096);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mPointsView = inflater.inflate(R.layout.fragment_mainpoints, null);
		userGridView = (GridView) mPointsView.findViewById(R.id.userGridView);
		userGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openApp(position);
			}
		});
		userGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				setEdit(true);
				// 最后一项固定在末尾，不能拖动
				if (position != appsList.size() - 1) {
					view.startDrag(null, new View.DragShadowBuilder(view),
							Integer.valueOf(position), 0);
				}
				return true;
			}
		});
		userGridView.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				if (event.getAction() == DragEvent.ACTION_DROP) {
					int oldPosition = (Integer) event.getLocalState();
					int newPosition = userGridView.pointToPosition(
							(int) event.getX(), (int) event.getY());
					if (newPosition != AdapterView.INVALID_POSITION
							&& newPosition != oldPosition
							&& newPosition != appsList.size() - 1) {
						mDragAdapter.exchange(oldPosition, newPosition);
						saveChannel();
					}
				}
				return true;
			}
		});
		initData();
		return mPointsView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 在更多应用、自定义菜单里改过宫格后重新读取
		if (MyDIYMenuActivity.isDelete) {
			MyDIYMenuActivity.isDelete = false;
			initData();
		}
	}

	/** 读取保存的宫格应用 */
	private void initData() {
		// 首次读取时得到的是AppManage的默认列表本身，这里改动的是它的副本
		appsList = new ArrayList<App>(AppManage.getManage(
				YbbApplication.getInstance(getActivity().getApplication()).getSQLHelper(),
				getActivity()).getUserChannel());
		otherAppList = AppManage.getManage(
				YbbApplication.getInstance(getActivity().getApplication()).getSQLHelper(),
				getActivity()).getOtherChannel();
		mDragAdapter = new DragAdapter(getActivity(), appsList, otherAppList, 0);
		// 拖动放下的那一项直接显示
		mDragAdapter.setShowDropItem(true);
		userGridView.setAdapter(mDragAdapter);
		isDelete = false;
	}

	private void setEdit(boolean edit) {
		isDelete = edit;
		mDragAdapter.setIsCancel(edit);
		mDragAdapter.notifyDataSetChanged();
	}

	private void saveChannel() {
		AppManage.getManage(YbbApplication.getInstance(getActivity().getApplication()).getSQLHelper(), getActivity()).deleteAllChannel();
		AppManage.getManage(YbbApplication.getInstance(getActivity().getApplication()).getSQLHelper(), getActivity()).saveUserChannel(appsList);
		AppManage.getManage(YbbApplication.getInstance(getActivity().getApplication()).getSQLHelper(), getActivity()).saveOtherChannel(otherAppList);
	}

	/** 按应用名称打开对应界面；编辑状态下点最后一项（完成）退出编辑 */
	private void openApp(int position) {
		if (isDelete) {
			if (position == appsList.size() - 1) {
				setEdit(false);
			}
			return;
		}
		String name = appsList.get(position).getAppName();
		Intent mIntent = null;
		if (name.equals("收银台")) {
			mIntent = new Intent(getActivity(), CashierActivity.class);
		} else if (name.equals("我的服务商")) {
			mIntent = new Intent(getActivity(), AgentInfoActivity.class);
		} else if (name.equals("更多")) {
			mIntent = new Intent(getActivity(), MyDIYMenuActivity.class);
		}
		if (mIntent != null) {
			startActivity(mIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}
	}

	private Map<String, String> getMapData(String activeCode) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("telNo", UserInfo.getInfo().getTelNo());
		maps.put("merchantId", UserInfo.getInfo().getMerchantId());
		if (activeCode != null) {
			maps.put("activeCode", activeCode);
		}
		return maps;
	}

	/** 激活对话框：输入或扫描激活码 */
	private void showJiHuoDialog() {
		if (mJiHuoDialog == null) {
			mJiHuoDialog = new Dialog(getActivity(), R.style.MyJiHuoDialog);
			mJiHuoDialog.setContentView(R.layout.jihuo_customdialog);
			et_jihuo_number = (EditText) mJiHuoDialog.findViewById(R.id.et_jihuo_number);
			mJiHuoDialog.findViewById(R.id.iv_jijuoma_scan).setOnClickListener(this);
			mJiHuoDialog.findViewById(R.id.tv_btn_sure).setOnClickListener(this);
			mJiHuoDialog.findViewById(R.id.tv_btn_quxiao).setOnClickListener(this);
		}
		((TextView) mJiHuoDialog.findViewById(R.id.tv_jihuo_phone)).setText(UserInfo.getInfo().getTelNo());
		mJiHuoDialog.show();
	}

	/**
	 * 扫码得到的激活码（MainActivity请求码6166的结果）填入激活对话框
	 */
	public void PutJiHuoCode(Intent data) {
		showJiHuoDialog();
		et_jihuo_number.setText(data.getStringExtra("result"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_jijuoma_scan:
			mJiHuoDialog.dismiss();
			Message msg = new Message();
			msg.what = 6166;
			mChangeListener.onChange(msg);
			break;
		case R.id.tv_btn_quxiao:
			mJiHuoDialog.dismiss();
			break;
		case R.id.tv_btn_sure:
			String code = et_jihuo_number.getText().toString().trim();
			if (code.equals("")) {
				ShowToast.showToast(getActivity(), "请输入激活码");
				break;
			}
			LoadingDialog.showDialog(getActivity(), R.string.txt_loading, false);
			HttpUtils.httpGet(HttpUtils.getUrlWithParas(HttpURL.getHttp()
					+ HttpURL.activate, getMapData(code)), this, 4097);
			break;
		}
	}

	@Override
	public void onPreGet() {

	}

	@Override
	public void onPostGet(Message message) {
		if (getActivity() == null) {
			return;
		}
		HttpResponse mHttpResponse = (HttpResponse) message.obj;
		switch (message.what) {
		case 4096:
			if (HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				Map<String, String> mStateMap = HttpUtil
						.getUserActivateState(mHttpResponse.getResponseBody());
				if (!mStateMap.get("respCode").equals("00")) {
					showJiHuoDialog();
				}
			}
			break;
		case 4097:
			LoadingDialog.closeDialog();
			if (HttpUtil.isHttpGet(getActivity(), mHttpResponse)) {
				Map<String, String> mActivateMap = HttpUtil
						.getUserActivateState(mHttpResponse.getResponseBody());
				if (mActivateMap.get("respCode").equals("00")) {
					mJiHuoDialog.dismiss();
					ShowToast.showSuccessToast(getActivity(), "激活成功");
				} else {
					ShowToast.showToast(getActivity(), mActivateMap.get("msg"));
				}
			}
			break;
		}
	}
}
