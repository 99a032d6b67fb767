/*
 * Stores and reads name/password pairs in the user_info table, building on the open, write and
 * close helpers inherited from BaseDao. saveUserInfo looks the name up first, so a name already
 * present is updated instead of inserted again. Both getUser forms read only the first row the
 * query returns.
 */
package com.sytanix.app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class UserDao extends BaseDao {
	public static final String TABLE_NAME = "user_info";
	public static final String USER_INFO_NAME = "username";
	public static final String USER_INFO_PWD = "userpwd";

	/**
	 * 保存用户信息（不存在则插入，存在则更新）
	 */
	public void saveUserInfo(String userName, String userpwd) {
		SQLiteDatabase db = openDB();
		if (db.isOpen()) {
			// getUser, insertRecord and updateRecord each open and close the database themselves,
			// nested inside this method's own open/close pair.
			if (getUser(userName) == null) {
				insertRecord(TABLE_NAME, getCV(userName, userpwd));
			} else {
				updateRecord(TABLE_NAME, getCV(userName, userpwd));
			}
		}
		closeDB();
	}

	/**
	 * 获取第一条用户信息
	 */
	public String[] getUser() {
		// Returns a two-slot array whose entries stay null when the table is empty, unlike
		// getUser(String), which returns null itself when nothing matches.
		String[] str = new String[2];
		String sql = "select * from " + TABLE_NAME;
		SQLiteDatabase db = openDB();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(sql, new String[] {});
			if (cursor.moveToNext()) {
				str[0] = cursor.getString(cursor.getColumnIndex(USER_INFO_NAME));
				str[1] = cursor.getString(cursor.getColumnIndex(USER_INFO_PWD));
			}
			cursor.close();
		}
		closeDB();
		return str;
	}

	/**
	 * 根据用户名获取用户信息
	 */
	public String[] getUser(String userName) {
		String[] str = null;
		String sql = "select * from " + TABLE_NAME + " where " + USER_INFO_NAME
				+ "=?";
		SQLiteDatabase db = openDB();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery(sql, new String[] { userName });
			if (cursor.moveToNext()) {
				str = new String[] {
						cursor.getString(cursor.getColumnIndex(USER_INFO_NAME)),
						cursor.getString(cursor.getColumnIndex(USER_INFO_PWD)) };
			}
			cursor.close();
		}
		closeDB();
		return str;
	}

	private ContentValues getCV(String userName, String userpwd) {
		ContentValues cv = new ContentValues();
		// 往ContentValues对象存放数据
		cv.put(USER_INFO_NAME, userName);
		cv.put(USER_INFO_PWD, userpwd);
		return cv;
	}
}
