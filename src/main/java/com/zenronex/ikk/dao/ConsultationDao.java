/*
 * Persists the messages of one consultation conversation in a per-conversation table, inside a
 * database the helper opens for the logged-in uid, and reads them back one page at a time. Normal
 * messages are upserted by chat id. Statistics messages attach their course-statistics JSON to an
 * existing row, or insert a placeholder row when none fits. Reads rebuild SchoolChatMsg objects
 * and can stop at a gap in chat ids, which they report through ChatMsgList.resultCode. Public
 * methods are synchronized, and those that open the database close it before returning.
 */
package com.zenronex.ikk.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.db.ConsultationDbHelper;
import com.zenronex.ikk.net.protocol.chat.ChatCourseInfo;
import com.zenronex.ikk.net.protocol.chat.SchoolChatMsg;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses one table per conversation, named by joining partnerId and userId with "_". For example, 12 and
 * 345 give "consultation12_345".
 */
public class ConsultationDao {

	private Context context;
	private ConsultationDbHelper helper;
	private String tableName;
	/**
	 * Chat id of a placeholder row inserted only to carry statistics; findAllMsg leaves ids whose
	 * low 32 bits equal -100 out of its gap check.
	 */
	private static final int FIRST_ID = -100;

	public ConsultationDao(Context context, long partnerId, long userId, long logedUid) {
		this.context = context;
		helper = new ConsultationDbHelper(context, logedUid);
		// The table for this partner and user pair is created before any read or write.
		tableName = "consultation" + partnerId + "_" + userId;
		helper.createTable(tableName);
	}

	public synchronized void addChatMsg(SchoolChatMsg chatMsg) {
		List<SchoolChatMsg> list = new ArrayList<SchoolChatMsg>();
		// Wrapping the single message lets it share the batch path, with one open and close of the
		// database.
		list.add(chatMsg);
		addChatMsgs(list);

	}

	public synchronized void dropTable() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("drop table " + tableName);
		releas(db,null);
	}

	public synchronized void addChatMsgs(List<SchoolChatMsg> chatMsgs) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Messages of any type other than NOMAL_MSG or STAT_MSG are skipped; the database is
		// opened once for the whole batch.
		for (SchoolChatMsg chatMsg : chatMsgs) {
			SchoolChatMsg.MsgType msgType = chatMsg.getMsgType();
			if (msgType == SchoolChatMsg.MsgType.NOMAL_MSG) {
				addNomalMsg(chatMsg, db);
			} else if (msgType == SchoolChatMsg.MsgType.STAT_MSG) {
				addStatisMsg(chatMsg, db);
			}
		}
		releas(db, null);
	}

	/**
	 * Picks the row that should carry this statistics JSON and updates it, or inserts a FIRST_ID
	 * row when no row can be found, for example in an empty table. Returns early when the message
	 * has no statistics.
	 */
	private void addStatisMsg(SchoolChatMsg chatMsg, SQLiteDatabase db) {
		if (chatMsg.getStatisInfo() == null) {
			return;
		}
		long lastStatisId = -1L;
		long lastStatisId2 = -1L;
		ContentValues values = new ContentValues();
		String lastStatisInfo2 = "";
		// Reads the two newest rows that carry statistics, by sentTime. The newest is reused only
		// when its JSON equals this message's; the second one is kept as a candidate for the rule
		// below.
		Cursor cursor = db.query(tableName, null, " statisInfo is not null and statisInfo<>?",
				new String[] { "" }, null, null, "sentTime desc limit 2 offset 0");
		if (cursor.moveToNext()) {
			String statisInfo = cursor.getString(cursor.getColumnIndex("statisInfo"));
			if (statisInfo.equals(chatMsg.getStatisInfo().toJson())) {
				lastStatisId = cursor.getLong(cursor.getColumnIndex("consultationChatID"));
			}
			if (cursor.moveToNext()) {
				lastStatisId2 = cursor.getLong(cursor.getColumnIndex("consultationChatID"));
				lastStatisInfo2 = cursor.getString(cursor.getColumnIndex("statisInfo"));
			}
		}
		releas(null, cursor);
		// 最新统计信息与本条不同时,按最后一条消息决定要更新的记录;
		// 若本条与倒数第二条统计信息相同,则清除最后一条的统计信息并更新倒数第二条
		if (lastStatisId == -1L) {
			// Example: the newest statistics rows hold X then Y, and the message carries Y. The
			// newest row overall has statistics, and Y matches the second one, so that newest
			// row's statistics are cleared and row Y's is rewritten.
			Cursor cursor2 = db.query(tableName, null, null, null, null, null,
					"sentTime desc limit 1 offset 0");
			if (cursor2.moveToNext()) {
				String lastStatisInfo = cursor2.getString(cursor2.getColumnIndex("statisInfo"));
				Long lastStatisId1 = cursor2.getLong(cursor.getColumnIndex("consultationChatID"));
				if (TextUtils.isEmpty(lastStatisInfo)) {
					lastStatisId = lastStatisId1;
				} else if (chatMsg.getStatisInfo().toJson().equals(lastStatisInfo2)) {
					ContentValues values3 = new ContentValues();
					values3.put("statisInfo", "");
					db.update(tableName, values3, "consultationChatID=?",
							new String[] { lastStatisId1 + "" });
					lastStatisId = lastStatisId2;
				} else {
					lastStatisId = lastStatisId1;
				}
			}
			releas(null, cursor2);
		}
		values.put("statisInfo", chatMsg.getStatisInfo().toJson());
		// Still -1 here only when no row matched and the table held no rows, so a placeholder row
		// is inserted.
		if (lastStatisId == -1L) {
			values.put("sponsorUID", chatMsg.getSponsorUid());
			values.put("sid", chatMsg.getSid());
			values.put("sourceUID", chatMsg.getSourceUid());
			values.put("targetUID", chatMsg.getTargetUid());
			values.put("courseID", chatMsg.getCourseId());
			values.put("msgType", (byte) chatMsg.getMsgType().getIndex());
			values.put("sentTime", chatMsg.getSentTime());
			values.put("consultationChatID", FIRST_ID);
			db.insert(tableName, null, values);
		} else {
			if (chatMsg.getStatisInfo() != null) {
				db.update(tableName, values, "consultationChatID=?",
						new String[] { lastStatisId + "" });
			}
		}
	}

	/**
	 * Upserts by chat id. statisInfo is written only on insert, so updating an existing message
	 * keeps the statistics already attached to its row.
	 */
	private void addNomalMsg(SchoolChatMsg chatMsg, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("sponsorUID", chatMsg.getSponsorUid());
		values.put("sid", chatMsg.getSid());
		values.put("msgType", (byte) chatMsg.getMsgType().getIndex());
		values.put("sourceUID", chatMsg.getSourceUid());
		values.put("targetUID", chatMsg.getTargetUid());
		values.put("courseID", chatMsg.getCourseId());
		values.put("consultationChatID", chatMsg.getChatId());
		values.put("option", chatMsg.getRawMsg());
		values.put("chatMsg", chatMsg.getChatMsg());
		values.put("sentTime", chatMsg.getSentTime());
		Cursor cursor = db.query(tableName, null, "consultationChatID=?",
				new String[] { chatMsg.getChatId() + "" }, null, null, null);
		if (cursor.moveToNext()) {
			db.update(tableName, values, "consultationChatID=?",
					new String[] { chatMsg.getChatId() + "" });
		} else {
			if (chatMsg.getStatisInfo() != null) {
				values.put("statisInfo", chatMsg.getStatisInfo().toJson());
			}
			db.insert(tableName, null, values);
		}
		releas(null, cursor);
	}

	/**
	 * pageNo counts from 1; the offset is (pageNo - 1) * pageSize, so page 3 of size 20 skips 40
	 * rows. Rows arrive by chat id descending and are prepended, so msgList ends in ascending id
	 * order.
	 */
	public synchronized ChatMsgList findAllMsg(int pageNo, int pageSize, boolean continuous) {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor cursor = db.query(tableName, null, null, null, null, null,
				"consultationChatID desc limit " + pageSize + " offset " + (pageNo - 1) * pageSize);
		ChatMsgList msgResult = new ChatMsgList();
		// -999 means no earlier row has been checked yet.
		long lastId = -999L;
		while (cursor.moveToNext()) {
			SchoolChatMsg chatMsg = new SchoolChatMsg();
			chatMsg.setLogedUid(IkkApp.initCache().getSessionId());
			chatMsg.setChatId(cursor.getLong(cursor.getColumnIndex("consultationChatID")));
			chatMsg.setMsgType(SchoolChatMsg.MsgType.indexOf(cursor.getInt(cursor
					.getColumnIndex("msgType"))));
			if (continuous) {
				long nowID = chatMsg.getChatId();
				// Shifting left then right by 32 sign-extends the low half; FIRST_ID rows give
				// -100 there and skip the check.
				if ((nowID << 32) >> 32 != -100) {
					lastId = continuous(lastId, nowID);
					// The row that breaks the run is not added; msgList keeps only the rows read
					// before it.
					if (lastId == -1) {
						msgResult.resultCode = -1;
						break;
					}
				}
			}
			chatMsg.setSponsorUid(cursor.getLong(cursor.getColumnIndex("sponsorUID")));
			chatMsg.setSid(cursor.getLong(cursor.getColumnIndex("sid")));
			chatMsg.setSourceUid(cursor.getLong(cursor.getColumnIndex("sourceUID")));
			chatMsg.setTargetUid(cursor.getLong(cursor.getColumnIndex("targetUID")));
			chatMsg.setCourseId(cursor.getLong(cursor.getColumnIndex("courseID")));
			chatMsg.setSentTime(cursor.getInt(cursor.getColumnIndex("sentTime")));
			chatMsg.parseExtras(cursor.getString(cursor.getColumnIndex("option")));
			chatMsg.setChatMsg(cursor.getString(cursor.getColumnIndex("chatMsg")));
			String statisinfo = cursor.getString(cursor.getColumnIndex("statisInfo"));
			// A stored text of "null" counts as no statistics.
			if (!TextUtils.isEmpty(statisinfo) && !statisinfo.equals("null")) {
				chatMsg.setStatisInfo(new ChatCourseInfo(statisinfo));
			}
			if (msgResult.msgList.size() > 0) {
				msgResult.msgList.add(0, chatMsg);
			} else {
				msgResult.msgList.add(chatMsg);
			}
		}
		releas(db, cursor);
		return msgResult;
	}

	private void releas(SQLiteDatabase db, Cursor cursor) {
		if (cursor != null)
			cursor.close();
		if (db != null)
			db.close();
	}

	/**
	 * Rejects a pair whose upper 32 bits match but whose ids are not one apart. For example,
	 * 0x1_00000005 followed by 0x1_00000003 gives -1. A change in the upper half is accepted, and
	 * nowId becomes the next lastId.
	 */
	private long continuous(long lastId, long nowId) {
		if (lastId != -999L) {
			if ((lastId - nowId) != 1L) {
				if (lastId >>> 32 == nowId >>> 32) {
					return -1;
				}
			}
		}
		return nowId;
	}

	/**
	 * resultCode stays 1 unless findAllMsg stopped at a gap, which sets it to -1.
	 */
	public class ChatMsgList {
		public ArrayList<SchoolChatMsg> msgList = new ArrayList<SchoolChatMsg>();
		public int resultCode = 1;
	}

}
