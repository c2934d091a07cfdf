package com.zenronex.ikk.db;

import static com.zenronex.ikk.MediaTestSupport.startFresh;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenronex.ikk.dao.WatchHistoryDao;
import com.zenronex.ikk.db.gen.DaoMaster;
import com.zenronex.ikk.db.model.WatchHistoryClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's greenDAO store (localdata.db) on a device that kept an older schema version. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    @Test
    public void olderSchemaIsDroppedAndCreatedAgainOnFirstUse() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.deleteDatabase("localdata.db");
        // version 9 of the store, with a watch record in its own shape of the table
        SQLiteDatabase old = new SQLiteOpenHelper(app, "localdata.db", null, DaoMaster.SCHEMA_VERSION - 1) {
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE WATCH_HISTORY_CLASS (_id INTEGER PRIMARY KEY, COURSE_ID INTEGER)");
                db.execSQL("INSERT INTO WATCH_HISTORY_CLASS VALUES (5001, 1001)");
            }

            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        old.close();
        startFresh(10001); // a new process: no session yet

        WatchHistoryDao history = new WatchHistoryDao(app);
        assertNull(history.findClass(5001));
        WatchHistoryClass record = new WatchHistoryClass();
        record.setHistoryId(5001);
        record.setCourseId(1001);
        record.setLastWatchTime(7002);
        record.setPosition(95);
        history.addClassHistory(record);
        assertEquals(95, history.findClass(5001).getPosition());
        assertEquals(DaoMaster.SCHEMA_VERSION, ((SQLiteDatabase) DatabaseManager.getSession().getDatabase()
                .getRawDatabase()).getVersion());
    }
}
