/*
 * Ties the eight entity DAOs to one SQLite schema at version 10: it creates or drops all their
 * tables, opens the database through helper subclasses and hands out DaoSession objects. The
 * constructor registers each DAO class so the base class builds one config per DAO, and newSession
 * passes those configs to a DaoSession that clones them. A helper's onCreate builds every table on
 * a new database, while DevOpenHelper rebuilds them on a version change.
 */
package com.zenronex.ikk.db.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 10): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helpers as the database version; an existing file with a lower stored
     * version makes the helper call onUpgrade, which in DevOpenHelper wipes all data.
     */
    public static final int SCHEMA_VERSION = 10;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false, any table that already exists makes execSQL fail, so that form
        // fits only an empty database.
        UserCourseDao.createTable(db, ifNotExists);
        DownloadClassRecordDao.createTable(db, ifNotExists);
        DownloadCourseInfoDao.createTable(db, ifNotExists);
        SearchHistoryDao.createTable(db, ifNotExists);
        WatchHistoryCourseDao.createTable(db, ifNotExists);
        DownloadVideoDao.createTable(db, ifNotExists);
        OfflinePlayViewStatDao.createTable(db, ifNotExists);
        WatchHistoryClassDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true, tables that were never created are skipped instead of raising an
        // error, which the dev upgrade path relies on.
        UserCourseDao.dropTable(db, ifExists);
        DownloadClassRecordDao.dropTable(db, ifExists);
        DownloadCourseInfoDao.dropTable(db, ifExists);
        SearchHistoryDao.dropTable(db, ifExists);
        WatchHistoryCourseDao.dropTable(db, ifExists);
        DownloadVideoDao.dropTable(db, ifExists);
        OfflinePlayViewStatDao.dropTable(db, ifExists);
        WatchHistoryClassDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because it defines only creation; each subclass chooses what an upgrade does.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False is enough here because onCreate runs only when the database has no schema yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drop then recreate means every row in all eight tables is lost, e.g. moving from
            // version 9 to 10 leaves them all empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's Database interface and hands off to the other
        // constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // DaoSession looks up each of these classes in daoConfigMap, so a DAO left out here would
        // give it a null config to clone.
        registerDaoClass(UserCourseDao.class);
        registerDaoClass(DownloadClassRecordDao.class);
        registerDaoClass(DownloadCourseInfoDao.class);
        registerDaoClass(SearchHistoryDao.class);
        registerDaoClass(WatchHistoryCourseDao.class);
        registerDaoClass(DownloadVideoDao.class);
        registerDaoClass(OfflinePlayViewStatDao.class);
        registerDaoClass(WatchHistoryClassDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope caches entities by key, so loading the same row twice in one session
        // yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    public static DaoSession newDevSession(Context context, String name) {

        // Builds a new DevOpenHelper on each call and opens the database for writing, which
        // creates or upgrades the schema on first use.
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);

        return daoMaster.newSession();
    }

}
