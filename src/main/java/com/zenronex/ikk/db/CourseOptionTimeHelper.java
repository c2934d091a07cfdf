/*
 * Creates "myCourseOptionTimeDB.db" at version 1 with a courseOptionTime table that pairs a course
 * id with its last option time. The public final fields hold the table and column names, so code
 * that queries this table can use the same strings that built it. Both values are stored as text
 * columns.
 */
package com.zenronex.ikk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class CourseOptionTimeHelper extends SQLiteOpenHelper {

    /**
     * Column name shared between the CREATE statement and callers that query the table.
     */
    public final String lastOptionTimeColumn = "lastOptionTime";

    public final String courseIdColumn = "courseId";

    public final String courseOptionTimeTable = "courseOptionTime";


    public CourseOptionTimeHelper(Context context) {
        super(context,"myCourseOptionTimeDB.db",null,1);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both value columns are declared varchar, so course ids and times are stored with TEXT
        // affinity.
        String sql = "create table " + courseOptionTimeTable + "("
                +BaseColumns._ID + " integer primary key autoincrement" + " , "
                + courseIdColumn + " varchar(15)" + " , "
                + lastOptionTimeColumn + " varchar(20)" + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
