/*
 * Keeps the home grid's app entries in two groups: those shown on the grid (selected 1) and the
 * others (selected 0). They are stored through AppDao and fall back to built-in defaults, which a
 * static block builds once, and getManage returns one shared instance. getUserChannel and
 * getOtherChannel read cached rows, rebuild App objects and restore their icons through init,
 * which matches on the app name. When no shown entries are cached, getUserChannel clears the store
 * and writes both default lists. getUserChannel should run before getOtherChannel, because the
 * flag it sets decides what getOtherChannel returns when nothing is cached.
 */
package com.fenrarix.newybb.bean;

import android.content.Context;
import android.database.SQLException;

import com.jaldavan.ybboem55.R;
import com.fenrarix.newybb.db.AppDao;
import com.fenrarix.newybb.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppManage {

	private AppDao channelDao;
	public static List<App> defaultUserChannels;
	public static List<App> defaultOtherChannels;
	public static AppManage appManage;
	/**
	 * Set only by getUserChannel when cached shown entries exist, and never reset.
	 */
	private boolean userExist = false;
	/** DIYMenuActivity可勾选、默认不在宫格上的应用及其图标 */
	private static final String[] otherNames = { "撤销", "余额查询", "转账", "还信用卡", "商城", "认证秒到" };
	/**
	 * Index-parallel with otherNames: entry i of one belongs to entry i of the other, so both
	 * arrays must stay the same length. They are declared above the static block so they are
	 * already set when it runs, since static initializers run in textual order.
	 */
	private static final int[] otherIcons = { R.drawable.gridview_chexiao,
			R.drawable.ic_gridview_chayve, R.drawable.ic_gridview_zhuanzhang,
			R.drawable.ic_gridview_xcard, R.drawable.ic_gridview_shangcheng,
			R.drawable.ic_gridview_miaodao };

	private AppManage(SQLHelper dbHelper, Context context)
			throws SQLException {
		// channelDao is always null on a new instance, so a DAO is always created, using the
		// helper's context.
		if (channelDao == null)
			channelDao = new AppDao(dbHelper.getContext());
	}

	static {
		// Ids 1 to 4 and 6 to 11 go to the shown list, and 13 to 18 go to the others, followed by
		// an empty-named entry with id 12. The "更多" entry starts with selected 0, but
		// saveUserChannel marks it 1 when the defaults are written.
		defaultUserChannels = new ArrayList<App>();
		defaultOtherChannels = new ArrayList<App>();

		App navigate1 = new App();
		navigate1.setAppName("交易记录");
		navigate1.setId(1);
		navigate1.setOrderId(1);
		navigate1.setSelected(1);
		navigate1.setAppIcomResId(R.drawable.ic_gridview_jilu);
		defaultUserChannels.add(navigate1);
		App navigate2 = new App();
		navigate2.setAppName("结算明细");
		navigate2.setId(2);
		navigate2.setOrderId(2);
		navigate2.setSelected(1);
		navigate2.setAppIcomResId(R.drawable.ic_gridview_jiesuandetail);
		defaultUserChannels.add(navigate2);
		App navigate3 = new App();
		navigate3.setAppName("调单");
		navigate3.setId(3);
		navigate3.setOrderId(3);
		navigate3.setSelected(1);
		navigate3.setAppIcomResId(R.drawable.ic_gridview_diaodan);
		defaultUserChannels.add(navigate3);
		App navigate4 = new App();
		navigate4.setAppName("收银台");
		navigate4.setId(4);
		navigate4.setOrderId(4);
		navigate4.setSelected(1);
		navigate4.setAppIcomResId(R.drawable.ic_gridview_shouyin);
		defaultUserChannels.add(navigate4);

		App navigate6 = new App();
		navigate6.setAppName("手机充值");
		navigate6.setId(6);
		navigate6.setOrderId(6);
		navigate6.setSelected(1);
		navigate6.setAppIcomResId(R.drawable.ic_gridview_phone);
		defaultUserChannels.add(navigate6);
		App navigate7 = new App();
		navigate7.setAppName("分享");
		navigate7.setId(7);
		navigate7.setOrderId(7);
		navigate7.setSelected(1);
		navigate7.setAppIcomResId(R.drawable.ic_launcher);
		defaultUserChannels.add(navigate7);
		App item8 = new App();
		item8.setAppName("我的工单");
		item8.setId(8);
		item8.setOrderId(8);
		item8.setSelected(1);
		item8.setAppIcomResId(R.drawable.ic_gridview_gongdan);
		defaultUserChannels.add(item8);
		App item9 = new App();
		item9.setAppName("我的服务商");
		item9.setId(9);
		item9.setOrderId(9);
		item9.setSelected(1);
		item9.setAppIcomResId(R.drawable.ic_gridview_dailishang);
		defaultUserChannels.add(item9);
		App item10 = new App();
		item10.setAppName("我要赚钱");
		item10.setId(10);
		item10.setOrderId(10);
		item10.setSelected(1);
		item10.setAppIcomResId(R.drawable.ic_gridview_mearcher);
		defaultUserChannels.add(item10);

		App item11 = new App();
		item11.setAppName("更多");
		item11.setId(11);
		item11.setOrderId(11);
		item11.setSelected(0);
		item11.setAppIcomResId(R.drawable.icon_gridview_more);
		defaultUserChannels.add(item11);

		// For example, index 4 becomes id and orderId 17 with otherIcons[4].
		for (int i = 0; i < otherNames.length; i++) {
			App other = new App();
			other.setAppName(otherNames[i]);
			other.setId(13 + i);
			other.setOrderId(13 + i);
			other.setSelected(0);
			other.setAppIcomResId(otherIcons[i]);
			defaultOtherChannels.add(other);
		}
		App navigate21 = new App();
		navigate21.setAppName("");
		navigate21.setId(12);
		navigate21.setOrderId(12);
		navigate21.setSelected(0);
		navigate21.setAppIcomResId(R.drawable.icon_gridview_more);
		defaultOtherChannels.add(navigate21);
	}

	public static AppManage getManage(SQLHelper dbHelper, Context context)
			throws SQLException {
		// Only the first call constructs the instance; later calls return it and ignore their
		// arguments.
		if (appManage == null)
			appManage = new AppManage(dbHelper, context);
		return appManage;
	}

	public void deleteAllChannel() {
		this.channelDao.clearFeedTable();
	}

	public List<App> getUserChannel() {
		List<Map<String, String>> titleMapList = this.channelDao.listCache("selected= ?",
				new String[] { "1" });
		List<App> usernavigates = null;
		// Each stored column is read as a string and parsed with Integer.valueOf, so id, orderId
		// and selected must hold decimal integers.
		if ((titleMapList != null) && (!titleMapList.isEmpty())) {
			int count = titleMapList.size();
			this.userExist = true;
			usernavigates = new ArrayList<App>();
			for (int i = 0; i < count; ++i) {
				App navigate = new App();
				navigate.setId(Integer.valueOf(
						titleMapList.get(i).get("id")
								).intValue());
				navigate.setAppName(titleMapList.get(i)
						.get("appname"));
				navigate.setOrderId(Integer
						.valueOf(
								titleMapList.get(i)
										.get("orderId")).intValue());
				navigate.setSelected(Integer
						.valueOf(
								titleMapList.get(i)
										.get("selected"))
						.intValue());
				usernavigates.add(init(navigate));
			}
		} else {
			// nothing cached yet: store and return the defaults
			initDefaultChannel();
			// Returns the static default list itself, whose entries saveUserChannel has just
			// renumbered, so orderId now runs from 0 to 9 in list order.
			usernavigates = AppManage.defaultUserChannels;
		}
		return usernavigates;
	}

	public List<App> getOtherChannel() {
		List<Map<String, String>> titleMapList = this.channelDao.listCache("selected= ?",
				new String[] { "0" });
		List<App> otherNavigates = new ArrayList<App>();
		if ((titleMapList != null) && (!titleMapList.isEmpty())) {
			int count = titleMapList.size();
			for (int i = 0; i < count; ++i) {
				App navigate = new App();
				navigate.setId(Integer.valueOf(
						titleMapList.get(i).get("id")
								).intValue());
				navigate.setAppName(titleMapList.get(i)
						.get("appname"));
				navigate.setOrderId(Integer
						.valueOf(
								titleMapList.get(i)
										.get("orderId")).intValue());
				navigate.setSelected(Integer
						.valueOf(
								titleMapList.get(i)
										.get("selected"))
						.intValue());
				otherNavigates.add(init(navigate));
			}
		} else if (!this.userExist) {
			otherNavigates = AppManage.defaultOtherChannels;
		}
		return otherNavigates;
	}

	public void saveUserChannel(List<App> userNavigates) {
		for (int i = 0; i < userNavigates.size(); ++i) {
			App navigate = userNavigates.get(i);
			// The list index replaces orderId, so the caller's order becomes the stored order; the
			// App objects passed in are changed in place.
			navigate.setOrderId(i);
			navigate.setSelected(1);
			this.channelDao.addCache(navigate);
		}
	}

	public void saveOtherChannel(List<App> otherNavigates) {
		for (int i = 0; i < otherNavigates.size(); ++i) {
			App navigate = otherNavigates.get(i);
			navigate.setOrderId(i);
			navigate.setSelected(0);
			this.channelDao.addCache(navigate);
		}
	}

	private void initDefaultChannel() {
		// The store is cleared first so that only the default entries remain afterwards.
		deleteAllChannel();
		saveUserChannel(defaultUserChannels);
		saveOtherChannel(defaultOtherChannels);
	}

	// icons are not cached, so they are restored from the app name
	public App init(App navigate) {
		// Names are matched exactly. Any name not listed here or in otherNames, including the
		// empty-named placeholder, gets the "more" icon.
		if (navigate.getAppName().equals("调单")) {
			navigate.setAppIcomResId(R.drawable.ic_gridview_diaodan);
		} else if (navigate.getAppName().equals("交易记录")) {
			navigate.setAppIcomResId(R.drawable.ic_gridview_jilu);
		} else if (navigate.getAppName().equals("结算明细")) {
			navigate.setAppIcomResId(R.drawable.ic_gridview_jiesuandetail);
		} else if (navigate.getAppName().equals("收银台")) {
			navigate.setAppIcomResId(R.drawable.ic_gridview_shouyin);
		} else if (navigate.getAppName().equals("手机充值")) {
			navigate.setAppIcomResId(R.drawable.ic_gridview_phone);
		} else if (navigate.getAppName().equals("分享")) {
			navigate.setAppIcomResId(R.drawable.ic_launcher);
		} else if (navigate.getAppName().equals("我的工单")) {
			navigate.setAppIcomResId(R.drawable.ic_gridview_gongdan);
		} else if (navigate.getAppName().equals("我的服务商")) {
			navigate.setAppIcomResId(R.drawable.ic_gridview_dailishang);
		} else if (navigate.getAppName().equals("我要赚钱")) {
			navigate.setAppIcomResId(R.drawable.ic_gridview_mearcher);
		} else {
			navigate.setAppIcomResId(R.drawable.icon_gridview_more);
			// For example, "商城" matches otherNames[4] and gets otherIcons[4], while a name in
			// neither list keeps the "more" icon set just above. A new app name needs an entry
			// here as well as in the static block.
			for (int i = 0; i < otherNames.length; i++) {
				if (otherNames[i].equals(navigate.getAppName()))
					navigate.setAppIcomResId(otherIcons[i]);
			}
		}
		return navigate;
	}
}
