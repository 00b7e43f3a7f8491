/*
 * Opens the app database and creates its single table of home-grid apps. Every column except the
 * autoincrement _id is TEXT.
 */
package com.fenrarix.newybb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：首页宫格应用表
 */
public class SQLHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "ybb.db";
	public static final int VERSION = 1;
	public static final String TABLE_APP = "app";
	private Context context;

	public SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_APP
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, appname TEXT, orderId TEXT, selected TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it empty, losing all cached apps. Raise
		// VERSION only when that loss is acceptable.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP);
		onCreate(db);
	}
}
