package com.zenronex.ikk.dao;

import static com.zenronex.ikk.MediaTestSupport.startFresh;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zenronex.ikk.db.OffVideoDbHelperV7;
import com.zenronex.ikk.bean.DownloadState;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The download records of the older app version (offVideo<uid>.db) move into the current stores. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDaoTest {

    @Test
    public void oldOfflineDatabaseMovesIntoCurrentStores() throws Exception {
        startFresh(10001);
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = new OffVideoDbHelperV7(app, "10001").getWritableDatabase();
        ContentValues cls = new ContentValues();
        cls.put("cid", 5001);
        cls.put("class_name", "Marking criteria");
        cls.put("download_state", "DONE");
        cls.put("course_id", 1001);
        cls.put("sid", 101);
        cls.put("isNew", 1);
        old.insert("offVideo", null, cls);
        ContentValues course = new ContentValues();
        course.put("course_id", 1001);
        course.put("s_id", 101);
        course.put("course_name", "IELTS Writing in 30 Days");
        old.insert("courseInfo", null, course);
        old.close();

        DownloadDao dao = new DownloadDao(app, "10001");

        assertFalse(Arrays.asList(app.databaseList()).contains("offVideo10001.db"));
        assertTrue(dao.hasDownloadedClass(5001));
        assertFalse(dao.hasDownloadedClass(5002));
    }

    @Test
    public void deletingACourseThisUserHasNotDownloadedDoesNothing() throws Exception {
        startFresh(10001);
        assertTrue(new DownloadDao(RuntimeEnvironment.getApplication(), "10001").deleteCourse(1001, DownloadState.DONE));
    }
}
