/*
 * Wraps single-row writes so that each call opens the database through
 * DatabaseManager.getInstance(). It writes only while the handle reports open, and it pairs every
 * open with a close.
 */
package com.sytanix.app.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public class BaseDao {
	/**
	 * 打开数据库
	 */
	public SQLiteDatabase openDB() {
		return DatabaseManager.getInstance().openDatabase();
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * 插入一条记录
	 * 
	 * @param tableName
	 * @param cv
	 */
	public void insertRecord(String tableName, ContentValues cv) {
		SQLiteDatabase db = openDB();
		if (db.isOpen()) {
			db.insert(tableName, null, cv);
		}
		closeDB();
	}

	/**
	 * 更改一条记录
	 * 
	 * @param tableName
	 * @param cv
	 */
	public void updateRecord(String tableName, ContentValues cv) {
		SQLiteDatabase db = openDB();
		if (db.isOpen()) {
			// Rows are matched on the username value carried inside cv, so cv must hold that key
			// or no row matches.
			db.update(tableName, cv, "username=?",
					new String[] { cv.getAsString("username") });
		}
		closeDB();
	}
}
