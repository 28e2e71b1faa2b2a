/*
 * Stores favorite dishes in one SQLite table keyed by dish code, with the details JSON and the
 * save time. One helper is kept per application context. insert and deleteCode write to the table,
 * and the queries read it. queryAll orders by save time, so the newest favorite comes first.
 */
package com.garretix.breakfast.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garretix.breakfast.bean.DishData;

import java.util.ArrayList;

/**
 * 收藏的菜谱表
 */
public class DishSqlite extends SQLiteOpenHelper {
	private static final String DB_NAME = "breakfast.db";
	private static final String TABLE = "favorites";
	private static DishSqlite instance;
	private Context mContext;

	private DishSqlite(Context context) {
		super(context, DB_NAME, null, 1);
		mContext = context;
	}

	public static synchronized DishSqlite getInstance(Context context) {
		// A new helper is made when none exists or when the stored application context differs
		// from the caller's; synchronized keeps two threads from building two helpers at once.
		if (instance == null || instance.mContext != context.getApplicationContext()) {
			instance = new DishSqlite(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (code TEXT PRIMARY KEY, json TEXT, addTime INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 收藏的菜谱，没有时为null
	 */
	public DishData queryHaveData(String code) {
		// code is the primary key, so at most one row matches.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "code", "json" }, "code=?", new String[] { code }, null, null, null);
		try {
			return cursor.moveToFirst() ? new DishData(cursor.getString(0), cursor.getString(1)) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 所有收藏的菜谱，新收藏的在前
	 */
	public ArrayList<DishData> queryAll() {
		ArrayList<DishData> list = new ArrayList<DishData>();
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "code", "json" }, null, null, null, null, "addTime DESC");
		try {
			while (cursor.moveToNext()) {
				list.add(new DishData(cursor.getString(0), cursor.getString(1)));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 保存菜谱，已有时替换；返回保存的行数
	 */
	public int insert(Context context, String code, String json) {
		ContentValues values = new ContentValues();
		values.put("code", code);
		values.put("json", json);
		// Replacing a row also resets addTime, so saving an existing favorite again moves it to
		// the front of queryAll.
		values.put("addTime", System.currentTimeMillis());
		// insertWithOnConflict returns -1 on error, which becomes 0 here; any other row id counts
		// as 1.
		return getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE) == -1 ? 0 : 1;
	}

	/**
	 * 删除菜谱，返回删除的行数
	 */
	public int deleteCode(String code) {
		// Returns 0 when the code was not saved.
		return getWritableDatabase().delete(TABLE, "code=?", new String[] { code });
	}
}
