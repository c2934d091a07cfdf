/*
 * Creates "paper.db" at version 1 with a paperInfo table keyed by quiz id that stores quiz status,
 * used time, elapsed time and the answer text; upgrades change nothing.
 */
package com.zenronex.ikk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PaperHelper extends SQLiteOpenHelper {

    public PaperHelper(Context context) {
        super(context,"paper.db",null,1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The answer column is TEXT affinity, and SQLite does not enforce the 100000 length.
        String sql = "create table paperInfo (_id integer primary key autoincrement ," +
                " quizId long(100), quizStatus int(15)," +
                " useTime long(100), underwayTime long(100)," +
                " answer varchar(100000)" +
                ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
