/*
 * Wraps the shared writable database from DBHelper to read and write enum entries and
 * message-center records. Each instance opens the handle in its constructor and takes an extra
 * reference, so every construction should be paired with close(). Message-center rows are stamped
 * with the current user id on insert and filtered by it on query. Send dates are stored as epoch
 * milliseconds and turned back into Timestamps when read.
 */
package com.welterio.patient.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welterio.data.Message;
import com.welterio.data.MessageService;
import com.welterio.data.UserEnum;
import com.welterio.patient.util.PATIENT_STATIC_VALUES;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class DBManager {
	public final static int DB_ENABLED = 1;
	public final static int DB_DISABLED = 0;
	public final static int OPERATE_SUCCESS = 1;
	public final static int OPERATE_FAIL = -1;
	public static final String TAG = "DBManager";

	private DBHelper dbHelper = null;

	private SQLiteDatabase db = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public DBManager(Context context) {
		dbHelper = DBHelper.getInstance(context);
		db = dbHelper.getWritableDatabase();
		// Each instance holds its own reference to the shared handle, which close() releases.
		db.acquireReference();
	}

	/**
	 * 添加一条消息（当前不写入数据库）
	 * 
	 * @param msg
	 */
	public void addMessage(Message msg) {
	}

	/**
	 * 获取历史消息记录（当前不读取数据库，返回空列表）
	 * 
	 * @param doctorUserName
	 * @param startId
	 * @param size
	 * @return
	 */
	public List<Message> getHistoryMsg(String doctorUserName, long startId, int size) {
		String ownerUserName = PATIENT_STATIC_VALUES.USER_NAME;
		List<Message> msgList = new ArrayList<Message>();
		return msgList;
	}

	/**
	 * Reads every enums row by column position (_key, value, parent_key, sys_type, sys_desc,
	 * version), so the indexes must follow the CREATE TABLE order in DBHelper; an empty table
	 * yields an empty list.
	 */
	public List<UserEnum> getEnumList() {
		List<UserEnum> enumList = new ArrayList<UserEnum>();
		String sql = "select * from " + DBHelper.TABLE_ENUMS;
		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {
			UserEnum temp = new UserEnum();
			temp.key = c.getString(0);
			temp.value = c.getString(1);
			temp.parentKey = c.getString(2);
			temp.sysType = c.getInt(3);
			temp.sysDesc = c.getString(4);
			temp.enumversion = c.getInt(5);
			enumList.add(temp);
		}
		c.close();
		return enumList;
	}

	public void updateEnums(List<UserEnum> list) {
		for (UserEnum temp : list) {
			// "replace into" overwrites a row that has the same _key, so syncing the same enum
			// twice updates it instead of adding a duplicate; the value order must match the
			// table's column order, and a null list throws NullPointerException at the loop.
			db.execSQL("replace into " + DBHelper.TABLE_ENUMS + " values(?, ?, ?, ?, ?, ?)", new Object[] { temp.key, temp.value, temp.parentKey, temp.sysType,
					temp.sysDesc, temp.enumversion });
		}

	}
	public void close() {
		// Releases this instance's reference only: the handle comes from the shared helper, and
		// other DBManager instances keep using it.
		db.close();
	}
	/**
	 * 添加消息到消息中心
	 * 
	 * @param msgList
	 */
	public void addMessageCenter(List<MessageService> msgList) {
		for (MessageService msg : msgList) {
			// A plain insert: if a msg id is already stored as _key, execSQL throws an
			// SQLException and the remaining items in the list are not written.
			String sql = "insert into " + DBHelper.TABLE_MESSAGE_CENTER + " values(?, ?, ?, ?, ?, ?, ?)";
			// 列：_key, content, msg_type, sender_user_name, article_url, send_date, uid
			db.execSQL(sql,
					new Object[] { msg.getId(), msg.getContent(), msg.getMsgType(), msg.getSenderUserName(), msg.getArticleUrl(), msg.getSendDate().getTime(),
							PATIENT_STATIC_VALUES.getUserID() });
		}
	}

	/**
	 * 查询当前用户的消息中心记录
	 * 
	 * @return
	 */
	public List<MessageService> queryHistoryMsgCenter() {
		List<MessageService> msgList = new ArrayList<MessageService>();
		// Only rows whose uid equals the current user id are returned, with the highest _key
		// first.
		String privateSql = "select * from " + DBHelper.TABLE_MESSAGE_CENTER + " where uid='" + PATIENT_STATIC_VALUES.getUserID() + "' order by _key desc";
		Cursor c = db.rawQuery(privateSql, null);

		while (c.moveToNext()) {
			MessageService msg = new MessageService();
			msg.setId(c.getLong(0));
			msg.setContent(c.getString(1));
			msg.setMsgType(c.getInt(2));
			msg.setSenderUserName(c.getString(3));
			msg.setArticleUrl(c.getString(4));
			// Reverses the getTime() stored by addMessageCenter; for example, a send date of 1000
			// ms is stored as 1000 and comes back as new Timestamp(1000).
			msg.setSendDate(new Timestamp(c.getLong(5)));
			msgList.add(msg);
		}
		c.close();
		return msgList;
	}

	/**
	 * 删除所有消息中心
	 */
	public void delHistoryMsgCenter() {
		// A null where clause deletes every row for all users, not only those of the current uid.
		db.delete(DBHelper.TABLE_MESSAGE_CENTER, null, null);
	}

}
