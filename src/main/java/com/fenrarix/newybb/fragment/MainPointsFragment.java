/*
 * Application grid on the main page. initData copies the user's saved apps from AppManage into
 * appsList, loads the other apps, and binds both to a DragAdapter. A tap opens the screen matched
 * by the app's display name; a long press turns on edit mode and starts a drag. Dropping onto
 * another valid cell swaps the two apps through the adapter, and saveChannel then rewrites both
 * lists to storage. The last grid cell stays fixed: it cannot be dragged or dropped on, and
 * tapping it in edit mode leaves edit mode.
 */
package com.fenrarix.newybb.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.Arguments.StaticArguments;
import com.fenrarix.app.YbbApplication;
import com.fenrarix.customview.JiHuoDialog;
import com.fenrarix.newybb.activity.AgentInfoActivity;
import com.fenrarix.newybb.activity.BuyCardActivity;
import com.fenrarix.newybb.activity.CashierActivity;
import com.fenrarix.newybb.activity.InvokeActivity;
import com.fenrarix.newybb.activity.MyDIYMenuActivity;
import com.fenrarix.newybb.activity.MyMearchActivity;
import com.fenrarix.newybb.activity.RechargeActivity;
import com.fenrarix.newybb.activity.RecordsActivity;
import com.fenrarix.newybb.activity.RevokeActivity;
import com.fenrarix.newybb.activity.SearchBalanceActivity;
import com.fenrarix.newybb.activity.RepaymentActivity;
import com.fenrarix.newybb.activity.SettlementActivity;
import com.fenrarix.newybb.activity.TzeroActivity;
import com.fenrarix.newybb.activity.WorkFormActivity;
import com.fenrarix.newybb.adapter.DragAdapter;
import com.fenrarix.newybb.bean.App;
import com.fenrarix.newybb.bean.AppManage;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页第二个标签：应用宫格。点击打开应用，长按进入编辑（拖动换位、删除）
 */
public class MainPointsFragment extends Fragment {
	/** 宫格是否处于编辑（删除）状态，DragAdapter删除后也置为true */
	public static boolean isDelete = false;

	GridView userGridView;
	DragAdapter mDragAdapter;
	List<App> appsList;
	List<App> otherAppList;
	JiHuoDialog mJiHuoDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 检查商户是否已激活，未激活时弹出激活对话框
		mJiHuoDialog = new JiHuoDialog(getActivity(), StaticArguments.MY_QR_JIHUO_1);
		// PutJiHuoCode relies on this dialog, so it must not be called before onCreate.
		mJiHuoDialog.check();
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
				// Edit mode turns on for any long-pressed cell, including the last one, even
				// though only the other cells start a drag.
				setEdit(true);
				// 最后一项固定在末尾，不能拖动
				if (position != appsList.size() - 1) {
					// The start position travels as the drag's local state and is read back on
					// ACTION_DROP.
					view.startDrag(null, new View.DragShadowBuilder(view),
							Integer.valueOf(position), 0);
				}
				return true;
			}
		});
		userGridView.setOnDragListener(new View.OnDragListener() {
			@Override
			public boolean onDrag(View v, DragEvent event) {
				// Only drops act. Returning true for every event, including ACTION_DRAG_STARTED,
				// keeps the grid receiving the rest of the drag.
				if (event.getAction() == DragEvent.ACTION_DROP) {
					int oldPosition = (Integer) event.getLocalState();
					// pointToPosition gives INVALID_POSITION when the drop lands outside any cell.
					// With 5 apps, a drag from 1 dropped on 3 swaps them, while a drop on 4, the
					// fixed last cell, is ignored.
					int newPosition = userGridView.pointToPosition(
							(int) event.getX(), (int) event.getY());
					if (newPosition != AdapterView.INVALID_POSITION
							&& newPosition != oldPosition
							&& newPosition != appsList.size() - 1) {
						mDragAdapter.exchange(oldPosition, newPosition);
						// Saved right after each swap, so the stored order follows every change.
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
			// Reloading rebuilds the adapter and clears isDelete, which also leaves edit mode.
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
		// Clears the edit flag so taps open apps again after a reload.
		isDelete = false;
	}

	private void setEdit(boolean edit) {
		isDelete = edit;
		// The adapter gets the same flag and is redrawn, so every cell switches its look at once.
		mDragAdapter.setIsCancel(edit);
		mDragAdapter.notifyDataSetChanged();
	}

	private void saveChannel() {
		// Storage is cleared and both lists are written in full, so it holds the current in-memory
		// order rather than being patched item by item.
		AppManage.getManage(YbbApplication.getInstance(getActivity().getApplication()).getSQLHelper(), getActivity()).deleteAllChannel();
		AppManage.getManage(YbbApplication.getInstance(getActivity().getApplication()).getSQLHelper(), getActivity()).saveUserChannel(appsList);
		AppManage.getManage(YbbApplication.getInstance(getActivity().getApplication()).getSQLHelper(), getActivity()).saveOtherChannel(otherAppList);
	}

	/** 按应用名称打开对应界面；编辑状态下点最后一项（完成）退出编辑 */
	private void openApp(int position) {
		// In edit mode a tap never opens an app; only the fixed last cell reacts, and it ends edit
		// mode.
		if (isDelete) {
			if (position == appsList.size() - 1) {
				setEdit(false);
			}
			return;
		}
		// Matching is by display name, so a name not listed below leaves mIntent null and the tap
		// does nothing.
		String name = appsList.get(position).getAppName();
		Intent mIntent = null;
		if (name.equals("收银台")) {
			mIntent = new Intent(getActivity(), CashierActivity.class);
		} else if (name.equals("我的服务商")) {
			mIntent = new Intent(getActivity(), AgentInfoActivity.class);
		} else if (name.equals("我的工单")) {
			mIntent = new Intent(getActivity(), WorkFormActivity.class);
		} else if (name.equals("我要赚钱")) {
			mIntent = new Intent(getActivity(), MyMearchActivity.class);
		} else if (name.equals("调单")) {
			mIntent = new Intent(getActivity(), InvokeActivity.class);
		} else if (name.equals("交易记录")) {
			mIntent = new Intent(getActivity(), RecordsActivity.class);
		} else if (name.equals("结算明细")) {
			mIntent = new Intent(getActivity(), SettlementActivity.class);
		} else if (name.equals("认证秒到")) {
			mIntent = new Intent(getActivity(), TzeroActivity.class);
		} else if (name.equals("手机充值")) {
			mIntent = new Intent(getActivity(), RechargeActivity.class);
		} else if (name.equals("还信用卡")) {
			mIntent = new Intent(getActivity(), RepaymentActivity.class);
		} else if (name.equals("商城")) {
			mIntent = new Intent(getActivity(), BuyCardActivity.class);
		} else if (name.equals("撤销")) {
			mIntent = new Intent(getActivity(), RevokeActivity.class);
		} else if (name.equals("余额查询")) {
			mIntent = new Intent(getActivity(), SearchBalanceActivity.class);
		} else if (name.equals("更多")) {
			mIntent = new Intent(getActivity(), MyDIYMenuActivity.class);
		}
		if (mIntent != null) {
			startActivity(mIntent);
			getActivity().overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		}
	}

	/**
	 * 扫码得到的激活码（MainActivity请求码6166的结果）填入激活对话框
	 */
	public void PutJiHuoCode(Intent data) {
		// Reads the "result" extra of the returned intent and passes it to the dialog created in
		// onCreate.
		mJiHuoDialog.setCode(data.getStringExtra("result"));
	}
}
