package com.zenronex.ikk.classroom.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenronex.ikk.classroom.chat.message.ChatMessage;
import com.zenronex.ikk.classroom.chat.message.PrivateChatMessage;
import com.zenronex.ikk.classroom.chat.message.PublicChatMessage;
import com.zenronex.ikk.classroom.chat.message.SystemNoticeMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 教室聊天记录，保存在 GsPlayerChat.db，按课节区分
 */
public class ChatDataSource extends SQLiteOpenHelper {

    private static final int PUBLIC = 0, PRIVATE = 1, NOTICE = 2;

    public ChatDataSource(Context context) {
        super(context, "GsPlayerChat.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table chat (id integer primary key autoincrement, class_id integer, kind integer, sender_id integer,"
                + " sender_name text, receiver_id integer, receiver_name text, content text, rich text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void add(long classId, ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("class_id", classId);
        values.put("kind", message instanceof PrivateChatMessage ? PRIVATE : message instanceof SystemNoticeMessage ? NOTICE : PUBLIC);
        values.put("sender_id", message.getSenderId());
        values.put("sender_name", message.getSenderName());
        values.put("receiver_id", message.getReceiverId());
        if (message instanceof PrivateChatMessage) {
            values.put("receiver_name", ((PrivateChatMessage) message).getReceiverName());
        }
        values.put("content", message.getContent());
        values.put("rich", message.getRichContent());
        getWritableDatabase().insert("chat", null, values);
    }

    /** All messages of a class in arrival order. */
    public synchronized List<ChatMessage> findAll(long classId) {
        return query("class_id=?", new String[]{String.valueOf(classId)});
    }

    /** The private messages between two users in a class. */
    public synchronized List<ChatMessage> findPrivate(long classId, long userA, long userB) {
        String a = String.valueOf(userA), b = String.valueOf(userB);
        return query("class_id=? and kind=? and ((sender_id=? and receiver_id=?) or (sender_id=? and receiver_id=?))",
                new String[]{String.valueOf(classId), String.valueOf(PRIVATE), a, b, b, a});
    }

    private List<ChatMessage> query(String where, String[] args) {
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        Cursor c = getReadableDatabase().query("chat", null, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                int kind = c.getInt(c.getColumnIndex("kind"));
                long sender = c.getLong(c.getColumnIndex("sender_id"));
                String senderName = c.getString(c.getColumnIndex("sender_name"));
                String content = c.getString(c.getColumnIndex("content"));
                String rich = c.getString(c.getColumnIndex("rich"));
                if (kind == PRIVATE) {
                    list.add(new PrivateChatMessage(sender, senderName, c.getLong(c.getColumnIndex("receiver_id")),
                            c.getString(c.getColumnIndex("receiver_name")), content, rich));
                } else if (kind == NOTICE) {
                    list.add(new SystemNoticeMessage(content));
                } else {
                    list.add(new PublicChatMessage(sender, senderName, content, rich));
                }
            }
        } finally {
            c.close();
        }
        return list;
    }
}
