/*
 * SQLite helper for the file area.db at schema version 1; the first open runs onCreate, which
 * creates the area table with no rows, and upgrades do nothing.
 */
package com.zl.pickdatalibrary.pickdata.biz;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 地区数据库：表AreaInfo(areaId, name, parentId)，新建时为空表
 */
public class AreaDBManager extends SQLiteOpenHelper {

	public AreaDBManager(Context context) {
		super(context, "area.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE AreaInfo (areaId TEXT, name TEXT, parentId TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getDatabase() {
		// The database is opened, and created on first use, by this call.
		return getReadableDatabase();
	}
}
