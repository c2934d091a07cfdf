package com.zenronex.ikk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenronex.ikk.db.ConsultationHelper;
import com.zenronex.ikk.net.protocol.chat.ChatRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * One table per user, named "latelyConsultation" plus the user id, e.g. user 7 gives
 * "latelyConsultation7"; it is created on construction if missing.
 */
public class LatelyConsultationDao {
	private ConsultationHelper helper;
	private long mUId;
	private String tableName;
	private Context context;
	
	public LatelyConsultationDao(Context context,long uId) {
		this.context = context;
		mUId = uId;
		helper = new ConsultationHelper(context);
		tableName = "latelyConsultation" + mUId;
		helper.createTableIfAbsent(tableName);
	}
	
	public void dropTable() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// The table name is put straight into the SQL; it is built only from the numeric user id.
		String sql = "drop table " + tableName;
		db.execSQL(sql);
		// Every method closes the database it opened, so the helper opens it again on the next
		// call.
		this.releas(db, null);
	}
	
	public int delete(long schoolUId, long sponsorUId) {
		SQLiteDatabase db = helper.getWritableDatabase();
		String whereClause = "sid=? and sponsorUID=?";
		
		String[] whereArgs = {schoolUId+"",sponsorUId+""};
		int count = db.delete(tableName, whereClause, whereArgs);
		this.releas(db, null);
		return count;
	}
	
	/**
	 * 删除客服咨询的当前学员的最近的聊天
	 */
	public int deleteServiceLately(long schoolId){
		SQLiteDatabase db = helper.getWritableDatabase();
		// Removes this school's conversations started by anyone other than the current user.
		String whereClause = "sid=? and sponsorUID<>?";
		
		String[] whereArgs = {schoolId+"",mUId+""};
		int count = db.delete(tableName, whereClause, whereArgs);
		this.releas(db, null);
		return count;
	}
	
	/**
	 * 查找所有最近的会话
	 */
	public List<ChatRecord> findAllLately() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Newest first by lastTime.
		Cursor cursor = db.query(tableName, null, null, null, null, null, "lastTime desc");
		List<ChatRecord> list = new ArrayList<ChatRecord>();
		while (cursor.moveToNext()) {
			// ChatRecord carries the columns under other names: senderId is sid, roomId
			// sponsorUID, msgId serviceUID, extra schoolName, sendTime courseId, msgType lastTime,
			// status unreadCount.
			ChatRecord chat = new ChatRecord();
			chat.setSenderId(cursor.getLong(cursor
					.getColumnIndex("sid")));
			chat.setRoomId(cursor.getLong(cursor
					.getColumnIndex("sponsorUID")));
			chat.setMsgId(cursor.getLong(cursor
					.getColumnIndex("serviceUID")));
			chat.setExtra(cursor.getString(cursor
					.getColumnIndex("schoolName")));
			chat.setSendTime(cursor.getLong(cursor
					.getColumnIndex("courseId")));
			chat.setMsgType(cursor.getInt(cursor
					.getColumnIndex("lastTime")));
			chat.setContent(cursor.getString(cursor
					.getColumnIndex("chatMsg")));
			chat.setStatus(cursor.getInt(cursor.getColumnIndex("unreadCount")));
			list.add(chat);
		}
		this.releas(db, cursor);
		return list;
	}
	
	/**
	 * 更新最新消息
	 * @param chat  接收到的消息
	 * @param isInChat 是否在聊天中
	 * @return 更新之后的最新未读消息数
	 */
	public int update(ChatRecord chat, boolean isInChat) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Stays 1 for a new conversation received outside the chat; the returned value is the
		// count just stored.
		long unreadCount = 1L;
		String whereClause = "sid=? and sponsorUID=?";
		String[] whereArgs = new String[] { chat.getSenderId() + "",
				chat.getRoomId() + "" };
		Cursor cursor = db.query(tableName, null, whereClause, whereArgs, null,
				null, null);
		ContentValues values = new ContentValues();
		if (cursor.moveToNext()) {
			if (isInChat) {
				unreadCount = 0L;
			} else {
				// An existing row gains one unread, e.g. 3 becomes 4, unless the chat is open,
				// which resets it to 0; sid, sponsorUID, serviceUID and schoolName keep their
				// first values.
				unreadCount = cursor.getInt(cursor
						.getColumnIndex("unreadCount")) + 1L;
			}
			values.put("unreadCount", unreadCount);
			values.put("lastTime", chat.getMsgType());
			values.put("chatMsg", chat.getContent());
			values.put("courseId", chat.getSendTime());
			db.update(tableName, values, whereClause, whereArgs);
		} else {
			values.put("sid",chat.getSenderId());
			values.put("sponsorUID", chat.getRoomId());
			values.put("serviceUID", chat.getMsgId());
			values.put("unreadCount", isInChat ? 0 : 1);
			values.put("schoolName", chat.getExtra());
			values.put("lastTime", chat.getMsgType());
			values.put("courseId", chat.getSendTime());
			values.put("chatMsg", chat.getContent());
			db.insert(tableName, null, values);
		}
		this.releas(db, cursor);
		return (int) unreadCount;
	}
	
	
	
	/**
	 * 设置未读数量为0
	 * @param schoolId 学校ID
	 * @param sponsorId
	 */
	public void clearUnreadCount(long schoolId,long sponsorId){
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "sid=? and sponsorUID=?";
		String[] arg = new String[] { schoolId + "",sponsorId + "" };
		Cursor cursor = db.query(tableName, null, sql, arg, null,
				null, null);
		ContentValues values = new ContentValues();
		// Only an existing row is changed; nothing is inserted.
		if (cursor.moveToNext()) {
			values.put("unreadCount", 0);
			db.update(tableName, values, sql, arg);
		}
		this.releas(db, cursor);
	}
	
	private void releas(SQLiteDatabase db, Cursor cursor) {
		if (null != cursor) {
			cursor.close();
		}
		if (null != db) {
			db.close();
		}
	}

}
