/*
 * Opens the "LatelyConsultation.db" database but creates no table at first open. Instead, callers
 * create consultation tables by name on demand with createTableIfAbsent, which first checks
 * sqlite_master through tableExists. Every such table has the same columns for sponsor, service,
 * course, unread count, school name, time and chat message.
 */
package com.zenronex.ikk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConsultationHelper extends SQLiteOpenHelper {

    public ConsultationHelper(Context context) {
        super(context, "LatelyConsultation.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * The table name is joined into the statement text, so it must be a valid SQLite identifier;
     * calling this again for an existing table does nothing.
     */
    public void createTableIfAbsent(String table) {
        if (!tableExists(table)) {
            String sql = "create table " + table + " ( _id integer primary key autoincrement , sponsorUID long , sid long ," +
                    " courseId long , serviceUID long , unreadCount int , schoolName varchart(100) , " +
                    "lastTime int , chatMsg varchart(35000) )";
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL(sql);
        }
    }

    private boolean tableExists(String table) {
        boolean result = false;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        // Counts sqlite_master entries of type table with the given name; the name is bound as a
        // parameter here.
        String sql = "select count(*) as c from sqlite_master where type ='table' and name =?";
        db = getReadableDatabase();
        cursor = db.rawQuery(sql, new String[]{String.valueOf(table)});
        if (cursor != null && cursor.moveToFirst()) {
            if (cursor.getInt(0) > 0) {
                result = true;
            }
        }
        // Only the cursor is closed; the database stays open for later calls to this helper.
        cursor.close();
        return result;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
