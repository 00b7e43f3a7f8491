/*
 * Shows a grid of App entries that the user can reorder by dragging and remove with a per-item
 * cancel icon; a removed entry moves into a second list. The last entry of appsList is a fixed
 * tail item that never shows the cancel icon and becomes a "done" tile in cancel mode. exchange,
 * setRemove, remove and the flags isChanged, isItemShow, isVisible and isCancel all change what
 * getView draws, so each needs a redraw afterwards. Removals also store both lists through
 * AppManage, and adapter_typeflag decides which list is saved as the user's.
 */
package com.fenrarix.newybb.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldavan.ybboem55.R;
import com.fenrarix.app.YbbApplication;
import com.fenrarix.newybb.activity.MyDIYMenuActivity;
import com.fenrarix.newybb.bean.App;
import com.fenrarix.newybb.bean.AppManage;
import com.fenrarix.newybb.fragment.MainPointsFragment;

import java.util.List;

/**APP换位置的管理
 * 
 */
public class DragAdapter extends BaseAdapter {

	private static final String TAG = "DragAdapter";

	/** 最后一项的位置 */
	public static int lastOne = 0;

	/**
	 * Position where the dragged item landed in the last exchange; getView draws that row blank
	 * once while isChanged is set and isItemShow is false.
	 */
	private int holdPosition;

	/** 是否显示移动后的placehode */
	private boolean isItemShow = false;

	/** 是否移动过item */
	private boolean isChanged = false;
	/** 可见 */
	boolean isVisible = true;
	/** 要删除的position */
	public int remove_position = -1;

	private Context context;
	public List<App> appsList;
	public List<App> otherAppList;
	private TextView tvAppsName;
	private ImageView ivAppsIcon;
	// 0 与其他值使用不同的布局和保存方式
	public int adapter_typeflag = 0;
	/**
	 * Row most recently built by getView; tvAppsName, ivAppsIcon and ivCancel also point at that
	 * row's children, not at any fixed position.
	 */
	private View view;
	/**
	 * item上的删除按钮
	 */
	private ImageView ivCancel;
	private boolean isCancel = false;

	public DragAdapter(Context context, List<App> apps, List<App> otherApps,
			int adapterType) {
		this.context = context;
		this.appsList = apps;
		this.otherAppList = otherApps;

		this.adapter_typeflag = adapterType;

		// Static, so it holds the value set by whichever instance was built last; apps must be
		// non-null here, even though getCount accepts null.
		lastOne = appsList.size() - 1;
	}

	@Override
	public int getCount() {
		return (appsList == null) ? 0 : appsList.size();
	}

	@Override
	public App getItem(int position) {
		return (appsList != null && appsList.size() != 0) ? appsList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, and adapter_typeflag
		// picks the layout.
		if (adapter_typeflag == 0) {
			view = LayoutInflater.from(context).inflate(
					R.layout.layout_apps_item, null);
		} else {
			view = LayoutInflater.from(context).inflate(
					R.layout.layout_apps_diyitem, null);

		}

		tvAppsName = (TextView) view.findViewById(R.id.tvAppsName);
		ivCancel = (ImageView) view.findViewById(R.id.ivCancel);
		ivAppsIcon = (ImageView) view.findViewById(R.id.ivAppsIcon);
		App funcItem = getItem(position);

		tvAppsName.setText(funcItem.getAppName());
		if (position == appsList.size() - 1) {
			tvAppsName.setEnabled(false);
		}
		tvAppsName
				.setText(funcItem.getAppName() != null ? funcItem.getAppName()
						: "");
		// -1 marks an App with no icon, which leaves the image that the inflated layout sets.
		if (funcItem.getAppIcomResId() != -1) {
			ivAppsIcon.setImageResource(funcItem.getAppIcomResId());
		}

		if (isCancel) {
			if (position == appsList.size() - 1) {
				tvAppsName.setText("完成");
				ivAppsIcon.setImageResource(R.drawable.index_icon_gouxuan);
			}
			ivCancel.setVisibility(View.VISIBLE);
		} else {
			ivCancel.setVisibility(View.INVISIBLE);
		}

		// Drag placeholder: right after exchange the landing row is drawn blank once, then
		// isChanged is cleared so later redraws show the item normally.
		if (isChanged && (position == holdPosition) && !isItemShow) {
			// 文字现在的都是隐藏的
			tvAppsName.setText("");
			tvAppsName.setSelected(true);
			tvAppsName.setEnabled(true);

			// img隐藏
			ivAppsIcon.setImageResource(-1);
			isChanged = false;

			ivCancel.setVisibility(View.GONE);
		}

		if (position == appsList.size() - 1) {
			ivCancel.setVisibility(View.GONE);
		}

		if (!isVisible && (position == (appsList.size() - 1))) {

			tvAppsName.setText("");
			tvAppsName.setSelected(true);
			tvAppsName.setEnabled(true);
		}
		if (remove_position == position) {
			tvAppsName.setText("");
		}

		ivCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter_typeflag == 0) {
					if (position != appsList.size() - 1) {
						App app = getItem(position);
						// Inserts before otherAppList's last element so that list keeps its own
						// tail entry at the end; an empty otherAppList makes the index -1, and add
						// throws.
						otherAppList.add(otherAppList.size() - 1, app);
						// 延迟删除
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									// Runs 50 ms after the click. setRemove and remove drop the
									// clicked position from appsList, saveChannel writes both
									// lists, and any exception in these steps is swallowed.
									setRemove(position);
									remove();
									// 存储下
									saveChannel();
									// 刷新下
									notifyDataSetChanged();
									MainPointsFragment.isDelete = true;
								} catch (Exception localException) {
								}
							}
						}, 50L);
					}
				} else {
					if (position != appsList.size() - 1) {
						App app = getItem(position);
						otherAppList.add(otherAppList.size() - 1, app);
						// 延迟删除
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									setRemove(position);
									remove();
									// 存储下
									saveChannel();
									// 刷新下
									notifyDataSetChanged();
									// Same removal as the type 0 branch, but the deletion is
									// flagged on MyDIYMenuActivity instead of MainPointsFragment.
									MyDIYMenuActivity.isDelete = true;
								} catch (Exception localException) {
								}
							}
						}, 50L);
					}

				}
			}
		});
		return view;
	}

	public void addItem(App channel) {
		appsList.add(channel);
		notifyDataSetChanged();
	}

	/**
	 * 挪动APP位置
	 * 
	 * @param oldPosition
	 *            原始位置
	 * @param newPosition
	 *            新的位置
	 */
	public void exchange(int oldPosition, int newPosition) {
		// Example with [A,B,C,D]: exchange(1, 3) inserts B at 4, giving [A,B,C,D,B], then removes
		// index 1, leaving [A,C,D,B]. exchange(3, 1) inserts D at 1, giving [A,D,B,C,D], then
		// removes index 4, leaving [A,D,B,C]. Inserting first shifts the later index, which is why
		// one index in each branch gets +1.
		holdPosition = newPosition;
		App dragItem = getItem(oldPosition);
		Log.d(TAG, "startPostion=" + oldPosition + ";endPosition="
				+ newPosition);
		if (oldPosition < newPosition) {// 如果小于说明是往后挪
			appsList.add(newPosition + 1, dragItem);
			appsList.remove(oldPosition);
		} else {
			appsList.add(newPosition, dragItem);
			appsList.remove(oldPosition + 1);
		}
		isChanged = true;
		notifyDataSetChanged();
	}

	public List<App> getChannnelLst() {
		return appsList;
	}

	/**
	 * 为了删除添加view的功能
	 * 
	 * @param position
	 */
	public void setRemove(int position) {

		remove_position = position;
		notifyDataSetChanged();
	}

	public void remove() {
		// Needs setRemove to have run first; with remove_position at -1 this throws
		// IndexOutOfBoundsException.
		appsList.remove(remove_position);
		remove_position = -1;
		notifyDataSetChanged();

	}

	public void setListDate(List<App> list) {
		// Replaces the list without a redraw; callers must call notifyDataSetChanged themselves.
		appsList = list;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean visible) {
		isVisible = visible;

	}

	public void setShowDropItem(boolean show) {
		isItemShow = show;
	}

	public void setIsCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

	/**
	 * 保存更改
	 */
	private void saveChannel() {
		// All stored channels are deleted before both lists are written back; for type 0 appsList
		// is saved as the user's list, otherwise the two lists swap roles.
		if (adapter_typeflag == 0) {

			AppManage.getManage(YbbApplication.getApp().getSQLHelper(), context)
					.deleteAllChannel();
			AppManage.getManage(YbbApplication.getApp().getSQLHelper(), context)
					.saveUserChannel(appsList);
			AppManage.getManage(YbbApplication.getApp().getSQLHelper(), context)
					.saveOtherChannel(otherAppList);

		} else {

			AppManage.getManage(YbbApplication.getApp().getSQLHelper(), context)
					.deleteAllChannel();
			AppManage.getManage(YbbApplication.getApp().getSQLHelper(), context)
					.saveUserChannel(otherAppList);
			AppManage.getManage(YbbApplication.getApp().getSQLHelper(), context)
					.saveOtherChannel(appsList);

		}
	}

}
