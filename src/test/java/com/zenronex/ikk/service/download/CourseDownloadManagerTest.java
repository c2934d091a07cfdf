package com.zenronex.ikk.service.download;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zenronex.ikk.MediaTestSupport.loadCourse;
import static com.zenronex.ikk.MediaTestSupport.startDownloads;
import static com.zenronex.ikk.MediaTestSupport.startFresh;
import static com.zenronex.ikk.MediaTestSupport.restoreStorage;
import static com.zenronex.ikk.MediaTestSupport.setNetwork;
import static com.zenronex.ikk.MediaTestSupport.useStorage;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.utils.DownloadInfoMapper;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.WebApiServer;

/** Classes queued for download, deleted through CourseDownloadManager and its service (the downloading list's delete). */
@RunWith(RobolectricTestRunner.class)
public class CourseDownloadManagerTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startFresh(10001); // enrolled in course 1001
        useStorage(storage.getRoot());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        startDownloads(10001);
    }

    @After
    public void tearDown() throws Exception {
        CourseDownloadManager.getInstance().uninitialize();
        restoreStorage();
    }

    /** Queues the first class of course 1001 (two videos). */
    private DownloadClassInfo queueFirstClass() throws Exception {
        final CourseDownloadManager manager = CourseDownloadManager.getInstance();
        ArrayList<ClassInfo> classes = new ArrayList<ClassInfo>();
        loadCourse(10001, 101, 1001, classes);
        ClassInfo chosen = classes.get(0);
        Course course = new Course();
        course.setCourseid(1001);
        course.setSid(101);
        final ArrayList<DownloadClassInfo> list = new ArrayList<DownloadClassInfo>();
        list.add(DownloadInfoMapper.toDownloadClassInfo(chosen, 1001, 101));
        final boolean[] added = {false};
        manager.addDownloadClass(DownloadInfoMapper.toDownloadCourseInfo(course), list,
                new CourseDownloadManager.DownloadCallback() {
                    public void onSuccess() {
                        added[0] = true;
                    }

                    public void onFailure(CDownlaodException e) {
                    }
                });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return added[0];
            }
        });
        return list.get(0);
    }

    @Test
    public void deletingClassesDropsThemFromListAndRecords() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        final DownloadClassInfo item = queueFirstClass();
        final boolean[] deleted = {false};
        CourseDownloadManager.getInstance().deleteClasses(new long[]{item.getCid()},
                new CourseDownloadManager.DownloadCallback() {
                    public void onSuccess() {
                        deleted[0] = true;
                    }

                    public void onFailure(CDownlaodException e) {
                    }
                });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return deleted[0];
            }
        });
        assertFalse(new DownloadDao(app, "10001").hasClass(item.getCid()));
        assertTrue(CourseDownloadManager.getInstance().getDownloadClasses().isEmpty());
    }

    @Test
    public void signingOutBeforeTheServiceConnectsLeavesItUninitialized() throws Exception {
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on Android
        CourseDownloadManager manager = CourseDownloadManager.getInstance();
        manager.uninitialize();
        manager.initialize(10001, app, null);
        manager.uninitialize(); // the connection arrives only when the looper runs
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isInitialized());
        final boolean[] ready = {false};
        manager.initialize(10001, app, new CourseDownloadManager.InitCallback() {
            public void onSuccess() {
                ready[0] = true;
            }

            public void onFailure(Exception e) {
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ready[0];
            }
        });
    }
}
