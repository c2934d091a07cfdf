package com.zenronex.ikk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 咨询聊天记录库，每个登录用户一个库；每个会话一张表，由 createTable 按需创建。
 */
public class ConsultationDbHelper extends SQLiteOpenHelper {

    public ConsultationDbHelper(Context context, long logedUid) {
        super(context, "consultation" + logedUid + ".db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * 会话表不存在时创建
     */
    public void createTable(String table) {
        getWritableDatabase().execSQL("create table if not exists " + table
                + " ( _id integer primary key autoincrement , consultationChatID long , sponsorUID long ,"
                + " sid long , sourceUID long , targetUID long , courseID long , msgType int ,"
                + " sentTime int , option text , chatMsg text , statisInfo text )");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
