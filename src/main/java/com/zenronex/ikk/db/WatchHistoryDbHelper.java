/*
 * Opens "watchHistoryDB.db" at version 1 and creates two tables: watchHistoryCourse for per-course
 * watch records and watchHistoryClass for per-class video progress. The public final fields hold
 * the table and column names, so the CREATE statements and any code that queries these tables use
 * the same strings. Every column other than _id is declared varchar, so ids, times and progress
 * values are all stored as text. Upgrades run no statements.
 */
package com.zenronex.ikk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class WatchHistoryDbHelper extends SQLiteOpenHelper {
	
	// courseTab
	public final String lastUpdateTimeColumn = "lastUpdateTime";
    /**
     * Shared by both tables; it links class rows to their course row.
     */
    public final String courseIdColumn = "courseId";
    public final String sidColumn = "sid";
    /**
     * Used as a column in both the course table and the class table.
     */
    public final String classIdColumn = "classId";										
    public final String courseNameColumn = "courseName";
    public final String photoUrlColumn = "photoUrl";
    public final String classNameColumn = "className";
    public final String classStudyTypeColumn = "classStudyType";
    public final String classProgressColumn = "classProgress";
    public final String expiryTimeColumn = "expiryTime";
    public final String courseTable = "watchHistoryCourse";

    // classTab
    public final String classTable = "watchHistoryClass";
    public final String videoIdColumn = "videoId";
    public final String videoProgressColumn = "videoProgress";

	public WatchHistoryDbHelper(Context context) {
		super(context, "watchHistoryDB.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
        // Course row columns; each value is text, so numeric ids compare as strings when bound as
        // strings.
        String sqlCourse = "create table " + courseTable + "("
                +BaseColumns._ID + " integer primary key autoincrement" + " , "
                + lastUpdateTimeColumn + " varchar(15)" + " , "
                + courseIdColumn + " varchar(15)" + " , "
                + sidColumn + " varchar(15)" + " , "
                + classIdColumn + " varchar(15)" + " , "
                + courseNameColumn + " varchar(100)" + " , "
                + photoUrlColumn + " varchar(150)" + " , "
                + classNameColumn + " varchar(100)" + " , "
                + classStudyTypeColumn + " varchar(15)" + " , "
                + classProgressColumn + " varchar(15)" + " , "
                + expiryTimeColumn + " varchar(20)" + ")";
		
		// Class rows hold the course id, class id, video id and video progress.
		String sqlClass = "create table " + classTable + "("
                +BaseColumns._ID+ " integer primary key autoincrement "
                + " , "
                + courseIdColumn + " varchar(15)" + " , "
				+ classIdColumn + " varchar(15)" + " , "
				+ videoIdColumn + " varchar(15)" + " , "
				+ videoProgressColumn + " varchar(15)" + ")";
		
		// Course table first, then class table; the two are independent, so the order does not
		// matter to SQLite.
		db.execSQL(sqlCourse);
		db.execSQL(sqlClass);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
