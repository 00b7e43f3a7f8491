/*
 * Reads and writes the home-grid app table through the single SQLHelper that the application
 * object hands out. addCache inserts one row, listCache returns matching rows as column-name maps,
 * and clearFeedTable deletes every row. Nothing prevents duplicates, so adding the same app twice
 * yields two rows.
 */
package com.fenrarix.newybb.db;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.fenrarix.app.YbbApplication;
import com.fenrarix.newybb.bean.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页宫格应用的缓存读写
 */
public class AppDao {
	private SQLHelper helper;

	public AppDao(Context context) {
		// 全应用共用一个数据库连接
		helper = YbbApplication.getInstance((Application) context.getApplicationContext())
				.getSQLHelper();
	}

	public void addCache(App app) {
		ContentValues values = new ContentValues();
		// Every value is stored as text, matching the TEXT columns that SQLHelper creates.
		values.put("id", String.valueOf(app.getId()));
		values.put("appname", app.getAppName());
		values.put("orderId", String.valueOf(app.getOrderId()));
		values.put("selected", String.valueOf(app.getSelected()));
		helper.getWritableDatabase().insert(SQLHelper.TABLE_APP, null, values);
	}

	/** 按条件读出缓存的应用，每行为列名到值的映射 */
	public List<Map<String, String>> listCache(String selection, String[] selectionArgs) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = helper.getReadableDatabase().query(SQLHelper.TABLE_APP, null,
				selection, selectionArgs, null, null, "_id");
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				// All columns are read, so each map also carries _id next to id, appname, orderId
				// and selected.
				map.put(cursor.getColumnName(i), cursor.getString(i));
			}
			list.add(map);
		}
		cursor.close();
		return list;
	}

	public void clearFeedTable() {
		helper.getWritableDatabase().delete(SQLHelper.TABLE_APP, null, null);
	}
}
