/*
 * Opens the app's one SQLite database through greenDAO and hands out the course, chapter, file and
 * play-time DAOs from a single shared DaoSession. init stores the context that the lazily built
 * singleton reads later, so it must run before the first getInstance. Building the instance opens
 * the writable database. That runs onCreate on a fresh install, or onUpgrade when the stored
 * version is below SCHEMA_VERSION.
 */
package com.zenretec.capsule.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zenretec.capsule.db.dao.ChapterEntityDao;
import com.zenretec.capsule.db.dao.CourseEntityDao;
import com.zenretec.capsule.db.dao.DaoMaster;
import com.zenretec.capsule.db.dao.DaoSession;
import com.zenretec.capsule.db.dao.FileEntityDao;
import com.zenretec.capsule.db.dao.PlayTimeEntityDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;

/**
 * 数据库管理类
 */
public class DBManager{

    private static final String DB_NAME = "xiaoke.db";//数据库名
    /**
     * Raising this value makes the open helper call onUpgrade for existing databases, and
     * onUpgrade runs the steps in DBUpgradeUtil.
     */
    private static final int SCHEMA_VERSION = 3;//数据库版本

    private DaoMaster mDaoMaster;
    private DaoSession mDaoSession;

    private static Context mContext;

    public static volatile DBManager instance;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock keeps two threads from both opening the
     * database.
     */
    public static DBManager getInstance(){
        if(instance == null){
            synchronized (DBManager.class){
                if(instance == null){
                    instance = new DBManager();
                }
            }
        }
        return instance;
    }

    public static void init(Context appContext){
        mContext = appContext;
    }

    private DBManager(){
        this(mContext);
    }

    private DBManager(Context context){
        DBOpenHelper helper = new DBOpenHelper(context);
        // getWritableDatabase opens the file here, so schema creation or upgrade happens on
        // whichever thread makes the first getInstance call.
        mDaoMaster = new DaoMaster(helper.getWritableDatabase());
        mDaoSession = mDaoMaster.newSession();
    }


    public CourseEntityDao getCourseDao(){
        return mDaoSession.getCourseEntityDao();
    }

    public ChapterEntityDao getChapterDao(){
        return mDaoSession.getChapterEntityDao();
    }

    public FileEntityDao getFileDao(){
        return mDaoSession.getFileEntityDao();
    }

    public PlayTimeEntityDao getPlayTimeDao(){
        return mDaoSession.getPlayTimeEntityDao();
    }

    public void clearDaoSession(){
        mDaoSession.clear();
    }

    static class DBOpenHelper extends AbsOpenHelper {

        DBOpenHelper(Context context) {
            this(context, DB_NAME);
        }

        DBOpenHelper(Context context, String name) {
            super(context, name);
        }

        /**
         * Steps run in version order and each checks its own range, so a jump from 1 to 3 adds the
         * V1-to-V2 column first and then applies the V2-to-V3 changes.
         */
        @Override
        public void onUpgrade(Database db, int oldV, int newV){
            super.onUpgrade(db, oldV, newV);
            DBUpgradeUtil.upgradeFromV1ToV2(db, oldV, newV);
            DBUpgradeUtil.upgradeFromV2ToV3(db, oldV, newV);
        }

    }

    static class AbsOpenHelper extends DatabaseOpenHelper {

        AbsOpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        AbsOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Fresh installs get every table at the current schema straight away, so the upgrade
            // steps never run for them; false means a plain CREATE TABLE without IF NOT EXISTS.
            DaoMaster.createAllTables(db, false);
        }
    }
}
