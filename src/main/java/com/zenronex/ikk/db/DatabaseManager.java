/*
 * Supplies one process-wide greenDAO DaoSession for "localdata.db", built lazily from the
 * application context. getSession creates the DaoMaster on first use through getOrCreateMaster,
 * which opens a writable database with write-ahead logging enabled. Both fields are volatile and
 * set under a lock on the class with a second null check, so concurrent first calls build only one
 * master and one session.
 */
package com.zenronex.ikk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.db.gen.DaoMaster;
import com.zenronex.ikk.db.gen.DaoSession;

/**
 * GreenDao 管理类
 *
 */
public class DatabaseManager {

    private static volatile DaoSession session;
    private static volatile DaoMaster master;

    private static DaoMaster createMaster(Context ctx, String name) {
        // DevOpenHelper is greenDAO's development helper, which drops and recreates all tables
        // when the schema version changes.
        SQLiteOpenHelper helper = new DaoMaster.DevOpenHelper(ctx, name, null);
        // Write-ahead logging lets reads go on while a write is in progress; it is set before the
        // database is first opened.
        helper.setWriteAheadLoggingEnabled(true);
        SQLiteDatabase db = helper.getWritableDatabase();
        return new DaoMaster(db);
    }

    private static DaoMaster getOrCreateMaster(Context ctx, String name) {
        // A null name returns null without creating a master.
        if (name == null) {
            return null;
        }
        if (master == null) {
            synchronized (DatabaseManager.class) {
                // Second check inside the lock, so only the first thread that gets in builds the
                // master.
                if (master == null) {
                    master = createMaster(ctx, name);
                }
            }
        }

        return master;
    }

    /**
     * Get or create a session.
     */
    public static DaoSession getSession() {
        if (session == null) {
            synchronized (DatabaseManager.class) {
                if (session == null) {
                    // The name is a fixed non-null literal, so master is never null here.
                    DaoMaster master = getOrCreateMaster(IkkApp.getAppContext(), "localdata.db");
                    session = master.newSession();
                }
            }
        }
        return session;
    }

}
