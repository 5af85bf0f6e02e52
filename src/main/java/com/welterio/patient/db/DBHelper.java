/*
 * Defines the SQLite schema of patient.db, with three tables (message, enums and message_center),
 * and hands out one shared helper through getInstance. onCreate builds all three tables, and
 * onUpgrade simply reruns it, so after a version bump the message and enums rows survive while
 * message_center is dropped and rebuilt empty.
 */
package com.welterio.patient.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * <p>
 * 作用：SQLite数据辅助
 * </p>
 * 
 */
public class DBHelper extends SQLiteOpenHelper {
	public static DBHelper dbHelper;
	private static final String DBNAME = "patient.db"; // 数据库名称
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade the next time an existing database
	 * is opened.
	 */
	private static final int DBVERSION = 12; // 数据库版本号
	public static final String TABLE_MESSAGE = "message"; // 消息表名
	public static final String TABLE_ENUMS = "enums"; // 枚举表名
	public static final String TABLE_MESSAGE_CENTER = "message_center"; // 消息中心表名

	/**
	 * Lazily creates the single helper; the context passed on later calls is ignored once the
	 * instance exists.
	 */
	public static DBHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new DBHelper(context);
		}
		return dbHelper;
	}

	private DBHelper(Context context) {
		super(context, DBNAME, null, DBVERSION);
		Log.e("DBHelper", "创建SQLite数据库");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {// 定义消息表结构
		String create = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE
				+ " (id INTEGER PRIMARY KEY, msg_type INTEGER, "
				+ "sender_user_name VARCHAR, receiver_user_name VARCHAR, status INTEGER, "
				+ "content VARCHAR, imgPath VARCHAR, " + "voicePath VARCHAR, send_date DATETIME)";
		db.execSQL(create);

		create = "CREATE TABLE IF NOT EXISTS " + TABLE_ENUMS
				+ " (_key INTEGER PRIMARY KEY, value VARCHAR, " + "parent_key VARCHAR, sys_type VARCHAR, sys_desc VARCHAR, version INTEGER)";
		db.execSQL(create);

		// On a fresh database this drop does nothing; because onUpgrade reuses onCreate, it is the
		// step that rebuilds message_center with the current columns on every version change.
		String drop = "drop table if exists " + TABLE_MESSAGE_CENTER;
		db.execSQL(drop);

		// 消息中心
		create = "CREATE TABLE IF NOT EXISTS " + TABLE_MESSAGE_CENTER
				+ " (_key INTEGER PRIMARY KEY, content VARCHAR, " + "msg_type VARCHAR, sender_user_name VARCHAR, " + "article_url VARCHAR, send_date VARCHAR, uid VARCHAR)  ";
		db.execSQL(create);
	}

	/***
	 * 修改数据库
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The CREATE TABLE IF NOT EXISTS statements leave existing message and enums tables
		// untouched, so their columns are not altered here.
		onCreate(db);
	}
}
