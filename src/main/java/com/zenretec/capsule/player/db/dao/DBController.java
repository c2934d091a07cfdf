/*
 * Opens the play database file playDuer.db on first use and hands out one shared DaoSession for
 * it. getDaoSession builds the DaoMaster with the Context returned by IkkApp.initCache(), guarding
 * the master with a double-checked lock. Later calls reuse the cached session.
 */
package com.zenretec.capsule.player.db.dao;

import android.content.Context;
import android.text.TextUtils;

import com.zenronex.ikk.IkkApp;

/**
 * 播放模块数据库管理
 */
public class DBController {

    private static DaoMaster sDaoMaster;
    private static DaoSession sDaoSession;
    public static final String DATABASE_NAME = "playDuer.db";

    private static DaoMaster obtainMaster(Context context, String dbName) {
        DBOpenHelper helper = new DBOpenHelper(context, dbName, null);
        return new DaoMaster(helper.getWritableDatabase());
    }

    private static DaoMaster getDaoMaster(Context context, String dbName) {
        // A null context or an empty name returns null, and no master is created.
        if (context == null || TextUtils.isEmpty(dbName)) {
            return null;
        }
        if (sDaoMaster == null) {
            synchronized (DBController.class) {
                if (sDaoMaster == null) {
                    sDaoMaster = obtainMaster(context, dbName);
                }
            }
        }
        return sDaoMaster;
    }

    public static DaoSession getDaoSession() {
        if (sDaoSession == null) {
            sDaoSession = getDaoMaster(IkkApp.initCache(), DATABASE_NAME).newSession();
        }
        return sDaoSession;
    }
}
