/*
 * Keeps one SQLiteOpenHelper per application context and shares a single writable database between
 * callers through a reference count. Each openDatabase must be paired with a closeDatabase, and
 * only the call that brings the count back to zero closes the database.
 */
package com.sytanix.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库管理：单例，按打开次数计数，计数归零时才关闭
 */
public class DatabaseManager {
	private static final String DB_NAME = "sytanix.db";
	private static DatabaseManager instance;
	private Context context;
	private SQLiteOpenHelper helper;
	private SQLiteDatabase database;
	private int openCounter;

	private DatabaseManager(Context context) {
		this.context = context;
		helper = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// The user name column is the primary key, so the table holds at most one row per
				// name.
				db.execSQL("create table if not exists " + UserDao.TABLE_NAME + "("
						+ UserDao.USER_INFO_NAME + " TEXT PRIMARY KEY," + UserDao.USER_INFO_PWD + " TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	// 应用上下文变化（如重新启动应用）时重新建立
	public static synchronized void initializeInstance(Context context) {
		Context app = context.getApplicationContext();
		// Contexts are compared by identity; a new context builds a new helper with the open count
		// reset to zero.
		if (instance == null || instance.context != app) {
			instance = new DatabaseManager(app);
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("DatabaseManager 未初始化，请先调用 initializeInstance(Context)");
		}
		return instance;
	}

	// 第一次打开时真正打开数据库
	public synchronized SQLiteDatabase openDatabase() {
		// This also reopens when the handle is null or closed, so callers get an open database
		// even if the count was already above zero.
		if (openCounter++ == 0 || database == null || !database.isOpen()) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	// 计数归零时关闭数据库
	public synchronized void closeDatabase() {
		if (openCounter > 0 && --openCounter == 0) {
			database.close();
		}
	}
}
