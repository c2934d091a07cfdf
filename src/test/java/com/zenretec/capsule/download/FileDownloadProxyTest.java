package com.zenretec.capsule.download;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zenretec.capsule.CapsuleTestSupport;
import com.zenretec.capsule.db.DBManager;
import com.zenretec.capsule.db.DaoHelper;
import com.zenretec.capsule.db.entity.FileEntity;
import com.zenretec.capsule.download.transfer.DownloadCallback;
import com.zenretec.capsule.download.transfer.DownloadFactory;
import com.zenretec.capsule.download.transfer.DownloadTask;
import com.zenretec.capsule.download.transfer.ProgressListener;
import com.zenretec.capsule.download.transfer.StreamSaver;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Offline audio: a chapter queued through FileDownloadProxy is fetched by the download service
 * (DownloadManager2, DownloadTask, StreamSaver) from the file host and its row in the capsule
 * database follows it to "downloaded".
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloadProxyTest extends CapsuleTestSupport {

    private static final String URL = "https://files.example/audio/xk102/xk102c1.wav";

    /** The database opens in this test's files. */
    @Before
    public void freshDatabase() {
        DBManager.instance = null;
    }

    private final List<String> events = new ArrayList<String>();

    /** Queues a chapter as the player screens do: its row first, then the download; events are noted as "event:file". */
    private void queue(String id, File target) {
        FileEntity entity = new FileEntity();
        entity.setChapterUniId(id);
        entity.setUid("bdada");
        entity.setUrl(URL);
        entity.setPath(target.getPath());
        entity.setState(12);
        DaoHelper.insertOrUpdateFile(entity);
        FileDownloadProxy.FileInfo info = new FileDownloadProxy.FileInfo();
        info.setId(id);
        info.setUid("bdada");
        info.setUrl(URL);
        info.setSavePath(target.getPath());
        FileDownloadProxy.startDownload(info);
    }

    private void listen() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FileDownloadProxy.bindDownloadService(screen, null);
        shadowOf(Looper.getMainLooper()).idle();
        FileDownloadProxy.addListener(new FileDownloadProxy.FileDownloadListener() {
            public void onFileDownloadStarted(FileDownloadProxy.FileInfo fileInfo) {
                add("start", fileInfo);
            }

            public void onProgress(FileDownloadProxy.FileInfo fileInfo, long total, long finished, long speed) {
            }

            // read as the app's listeners read them
            public void onFileDownloadStopped(FileDownloadProxy.FileInfo fileInfo) {
                add("pause", fileInfo);
            }

            public void onFileDownloadCompleted(FileDownloadProxy.FileInfo fileInfo) {
                add("complete", fileInfo);
            }

            public void onFileDownloadFailed(FileDownloadProxy.FileInfo fileInfo, Throwable throwable) {
                add("error", fileInfo);
            }

            public void onCancel(FileDownloadProxy.FileInfo fileInfo) {
                add("cancel", fileInfo);
            }

            private void add(String event, FileDownloadProxy.FileInfo fileInfo) {
                synchronized (events) {
                    events.add(event + ":" + new File(fileInfo.getSavePath()).getName());
                }
            }
        });
    }

    private void waitForEvent(final String event) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (events) {
                    return events.contains(event) || events.toString().contains("error");
                }
            }
        });
    }

    @Test
    public void aQueuedChapterIsDownloadedAndMarkedDone() throws Exception {
        listen();
        File target = new File(app.getFilesDir(), "a.wav");
        queue("bdada-xk102-xk102c1", target);
        waitForEvent("complete:a.wav");

        assertTrue(events.toString(), events.contains("start:a.wav") && events.contains("complete:a.wav"));
        assertEquals(8044, target.length());
        assertFalse(new File(target.getPath() + ".downloading").exists());
        DaoHelper.clearDaoSession();
        FileEntity row = DaoHelper.getFile("bdada-xk102-xk102c1");
        assertEquals(DaoHelper.FILE_STATUS_DOWNLOADED, row.getState());
        assertEquals(8044, row.getTotal());
        assertEquals(0, FileDownloadProxy.getDownloadingCount());
    }

    /** One chapter downloads at a time; one stopped while it waits is paused and never fetched. */
    @Test
    public void aWaitingChapterStoppedIsPausedAndNotFetched() throws Exception {
        listen();
        File first = new File(app.getFilesDir(), "first.wav");
        File second = new File(app.getFilesDir(), "second.wav");
        queue("bdada-xk102-xk102c1", first);
        queue("bdada-xk102-xk102c2", second);
        FileDownloadProxy.stopDownload("bdada-xk102-xk102c2");
        waitForEvent("complete:first.wav");
        waitForEvent("pause:second.wav");

        assertFalse(events.toString(), events.contains("start:second.wav"));
        assertFalse(second.exists());
        DaoHelper.clearDaoSession();
        assertEquals(DaoHelper.FILE_STATUS_DOWNLOADING_PAUSE, DaoHelper.getFile("bdada-xk102-xk102c2").getState());
    }

    /** A stream that ends short of its announced length fails; a stopped one keeps what it has. */
    @Test
    public void aShortStreamFailsAndAStoppedOneKeepsItsPart() throws Exception {
        ProgressListener ignore = new ProgressListener() {
            @Override
            public void onProgress(long total, long current, boolean done) {
            }
        };
        File part = new File(app.getFilesDir(), "part.downloading");
        try {
            new StreamSaver().save(new ByteArrayInputStream(new byte[1000]), 2000, ignore, part.getPath(), false);
            throw new AssertionError("a short stream was accepted");
        } catch (Exception expected) {
            assertTrue(expected.getMessage().contains("current=1000"));
        }

        // On resume the stream is appended to the part already on disk.
        Object saved = new StreamSaver().save(new ByteArrayInputStream(new byte[500]), 500, ignore, part.getPath(), true);
        assertEquals(1500, ((File) saved).length());

        StreamSaver stopped = new StreamSaver();
        stopped.setCancelled(true);
        stopped.save(new ByteArrayInputStream(new byte[500]), 500, ignore, part.getPath(), true);
        assertEquals(1500, part.length());
    }

    /** A task cancelled while it downloads tells its callback so on the main thread, as it tells the rest. */
    @Test
    public void aTaskCancelledWhileDownloadingReportsOnTheMainThread() throws Exception {
        final List<Boolean> onMain = new ArrayList<Boolean>();
        final List<DownloadTask<File>> task = new ArrayList<DownloadTask<File>>();
        task.add(DownloadFactory.getInstance().newTask(URL, new File(app.getFilesDir(), "c.wav").getPath(), false, new DownloadCallback<File>() {
            // asked as the bytes come in: the task is cancelled then, while it downloads
            @Override
            public boolean getEnabled() {
                task.get(0).cancel(false);
                return super.getEnabled();
            }

            public void onStart() {
            }

            public void onProgress(long total, long current, long speed) {
            }

            public void onCancel() {
                synchronized (onMain) {
                    onMain.add(Looper.myLooper() == Looper.getMainLooper());
                }
            }

            public void onSuccess(File file) {
            }

            public void onFailure(Throwable t, int httpStatusCode, String strMsg) {
            }
        }));
        DownloadFactory.getInstance().enqueue(task.get(0));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (onMain) {
                    return !onMain.isEmpty();
                }
            }
        });
        assertEquals(Arrays.asList(true), onMain);
    }
}
