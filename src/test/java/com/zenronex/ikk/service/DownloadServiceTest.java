package com.zenronex.ikk.service;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.MediaTestSupport.loadCourse;
import static com.zenronex.ikk.MediaTestSupport.restoreStorage;
import static com.zenronex.ikk.MediaTestSupport.startFresh;
import static com.zenronex.ikk.MediaTestSupport.setNetwork;
import static com.zenronex.ikk.MediaTestSupport.useStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.Course;
import com.zenronex.ikk.bean.DownloadState;
import com.zenronex.ikk.bean.download.DownloadClassInfo;
import com.zenronex.ikk.bean.download.DownloadVideoInfo;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.util.VideoFileUtils;
import com.zenronex.ikk.service.download.task.DownloadPaths;
import com.zenronex.ikk.utils.DownloadInfoMapper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import server.WebApiServer;

/** The download service of the older download list: it loads the saved queue and fetches each class's videos. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @After
    public void tearDown() throws Exception {
        restoreStorage();
    }

    @Test
    public void startedServiceDownloadsSavedQueue() throws Exception {
        saveQueueOfFirstClass(DownloadState.WAIT);
        final DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication(), "10001");

        Intent start = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class).putExtra("action", "startService");
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        final DownloadService service = controller.get();
        final DownloadClassInfo item = service.getDownloadQueue().get(0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // the download thread marks the class done, takes it off the queue, then records it
                return item.getDownloadState() == DownloadState.DONE && service.getDownloadQueue().isEmpty()
                        && dao.hasDownloadedClass(item.getCid());
            }
        });
        assertTrue(dao.hasDownloadedClass(item.getCid()));
        assertTrue(service.getDownloadQueue().isEmpty());
        for (DownloadVideoInfo video : item.getVideos()) {
            assertTrue(new File(VideoFileUtils.getSavePath(DownloadPaths.toFileKey(video.getUrl()))).length() > 0);
        }

        // removing a downloaded class deletes its record and its files
        ArrayList<DownloadClassInfo> remove = new ArrayList<DownloadClassInfo>();
        remove.add(item);
        service.removeClasses(remove);
        assertFalse(dao.hasClass(item.getCid()));
        assertFalse(new File(VideoFileUtils.getSavePath(DownloadPaths.toFileKey(item.getVideos().get(0).getUrl()))).exists());
        controller.destroy();
    }

    @Test
    public void removingPausedClassDeletesItsPartialDownload() throws Exception {
        // paused partway: part of its first video is on the card
        ArrayList<DownloadClassInfo> queue = saveQueueOfFirstClass(DownloadState.PAUSE);
        File part = new File(VideoFileUtils.getSavePath(DownloadPaths.toFileKey(queue.get(0).getVideos().get(0).getUrl())) + ".downloading");
        assertTrue(part.createNewFile());

        Intent start = new Intent(RuntimeEnvironment.getApplication(), DownloadService.class).putExtra("action", "startService");
        ServiceController<DownloadService> controller = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);
        ArrayList<DownloadClassInfo> remove = new ArrayList<DownloadClassInfo>(controller.get().getDownloadQueue());
        assertEquals(1, remove.size());
        controller.get().removeClasses(remove);
        assertFalse(part.exists()); // a later download of the class starts afresh
        controller.destroy();
    }

    /** Signed in on WiFi with the test card, the download queue saved for user 10001 holds course 1001's first class in the given state. */
    private ArrayList<DownloadClassInfo> saveQueueOfFirstClass(DownloadState state) throws Exception {
        startFresh(10001);
        useStorage(storage.getRoot());
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ArrayList<ClassInfo> classes = new ArrayList<ClassInfo>();
        loadCourse(10001, 101, 1001, classes);
        Course course = new Course();
        course.setCourseid(1001);
        course.setSid(101);
        ArrayList<DownloadClassInfo> queue = new ArrayList<DownloadClassInfo>();
        queue.add(DownloadInfoMapper.toDownloadClassInfo(classes.get(0), 1001, 101));
        queue.get(0).setDownloadState(state);
        new DownloadDao(RuntimeEnvironment.getApplication(), "10001").addDownloadClass(DownloadInfoMapper.toDownloadCourseInfo(course), queue, 1001, 101);
        return queue;
    }
}
