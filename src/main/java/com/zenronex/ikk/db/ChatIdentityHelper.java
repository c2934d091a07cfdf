/*
 * Opens the "chatIdentity" SQLite database at schema version 1 and creates one table holding an id
 * and a short name for each row; upgrades change nothing.
 */
package com.zenronex.ikk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ChatIdentityHelper extends SQLiteOpenHelper {


    public ChatIdentityHelper(Context context) {
        super(context, "chatIdentity", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite does not enforce the declared lengths, and "long" gives the id column NUMERIC
        // affinity.
        String sql = "create table chatIdentity (_id integer primary key autoincrement , " +
                "id long(100), name varchar(20))";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
