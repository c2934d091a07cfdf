package com.zenronex.ikk.service.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zenronex.ikk.MediaTestSupport.await;
import static com.zenronex.ikk.MediaTestSupport.loadCourse;
import static com.zenronex.ikk.MediaTestSupport.startDownloads;
import static com.zenronex.ikk.MediaTestSupport.startFresh;
import static com.zenronex.ikk.MediaTestSupport.restoreStorage;
import static com.zenronex.ikk.MediaTestSupport.setNetwork;
import static com.zenronex.ikk.MediaTestSupport.useStorage;

import android.app.Application;
import android.net.ConnectivityManager;

import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.DownloadState;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.bean.download.DownloadVideoInfo;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.service.download.task.DownloadPaths;
import com.zenronex.ikk.utils.DownloadInfoMapper;

import java.io.File;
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

/** Downloading a course's classes for offline use, through CourseDownloadManager and its service. */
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

    private void awaitDownloaded(final DownloadClassInfo item) throws Exception {
        final DownloadDao dao = new DownloadDao(app, "10001");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return dao.hasDownloadedClass(item.getCid());
            }
        });
        assertEquals(2, item.getVideos().size());
        for (DownloadVideoInfo video : item.getVideos()) {
            File file = new File(DownloadPaths.getSaveDir(video.getUrl()), DownloadPaths.toFileKey(video.getUrl()));
            assertTrue(file.getPath(), file.length() > 0);
        }
        assertEquals(DownloadState.DONE, item.getDownloadState());
        assertFalse(CourseDownloadManager.getInstance().getDownloadClasses().contains(item));
    }

    @Test
    public void downloadsChosenClassesAndRecordsThem() throws Exception {
        awaitDownloaded(queueFirstClass());
    }

    @Test
    public void onMobileDataClassWaitsForWifiUntilForced() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        DownloadClassInfo item = queueFirstClass();
        assertEquals(DownloadState.WAIT_WIFI, item.getDownloadState());
        assertTrue(new DownloadDao(app, "10001").hasClass(item.getCid()));
        assertFalse(new DownloadDao(app, "10001").hasDownloadedClass(item.getCid()));

        CourseDownloadManager.getInstance().startDownloadForced(item.getCid());
        awaitDownloaded(item);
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
}
