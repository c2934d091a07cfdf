package com.zenronex.ikk;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenronex.ikk.a.ClassItem;
import com.zenronex.ikk.a.CourseInfo;
import com.zenronex.ikk.a.CatalogChapter;
import com.zenronex.ikk.a.ClassVideo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.WebApiServer;

/** The old player page: a lesson of the old course page (catalog from the stand-in) plays online or from the SD card. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlyerTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    /** The old course page's entry for course 1001's first recorded lesson, built as CourseInfoView builds it. */
    private static ClassItem firstRecordedLesson() {
        ViewGlobals.uid = "10001";
        CourseInfo course = new com.zenronex.ikk.d.CourseApi().getCourseInfo(101, 1001);
        assertNotNull("catalog of course 1001", course);
        for (Object o : course.getChapters()) {
            for (Object l : ((CatalogChapter) o).getClasses()) {
                com.zenronex.ikk.a.CatalogClass lesson = (com.zenronex.ikk.a.CatalogClass) l;
                if (lesson.getType() == 2 && !lesson.getVideos().isEmpty()) {
                    ClassItem item = new ClassItem();
                    item.setCourseId(course.getCourseId());
                    item.setCid(lesson.getCid());
                    item.setClassName(lesson.getName());
                    item.setVideoType(lesson.getType());
                    item.setVideos(lesson.getVideos());
                    return item;
                }
            }
        }
        throw new AssertionError("no recorded lesson");
    }

    private static ActivityController<VideoPlyer> shown;

    private static VideoPlyer start(boolean local) throws Exception {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VideoPlyer.class)
                .putExtra("localVideo", local);
        shown = Robolectric.buildActivity(VideoPlyer.class, intent).setup();
        final VideoPlyer page = shown.get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page.mediaController != null && !page.showLoading || page.isFinishing();
            }
        });
        return page;
    }

    @Test
    public void onlineLessonPlaysTheCatalogsVideoUrl() throws Exception {
        ClassItem item = firstRecordedLesson();
        String url = ((ClassVideo) item.getVideos().get(0)).getUrl();
        assertTrue(url, url.startsWith("https://files.example/video/1001/"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ViewGlobals.currentClass = item;

        VideoPlyer page = start(false);

        assertFalse(page.isFinishing());
        assertEquals(url, page.videoUrl);
        assertNotNull(page.mediaController);
        assertEquals(View.GONE, page.loadingLayout.getVisibility());
        assertTrue(page.videoView.isPlaying());
        // the controller shows its buttons, not its hidden volume panel over them
        page.mediaController.show();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.mediaController.findViewById(R.id.play_pause).getHeight() > 0);
        // and its word buttons say what they do
        assertEquals("下一个", ((TextView) page.mediaController.findViewById(R.id.play_next)).getText().toString());
        assertEquals("退出", ((TextView) page.mediaController.findViewById(R.id.play_break)).getText().toString());
        // 音量 opens the volume bar, and a finger drawing it up to the top sets the sound to its loudest
        AudioManager sound = (AudioManager) page.getSystemService(Context.AUDIO_SERVICE);
        sound.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        tap(page.mediaController.findViewById(R.id.controller_sound));
        View volume = page.mediaController.findViewById(R.id.vsb_volume);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(volume.isShown() && volume.getHeight() > 0);
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, volume.getHeight() / 2f, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 1, 0, 0));
        volume.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 1, 0, 0));
        assertEquals(sound.getStreamMaxVolume(AudioManager.STREAM_MUSIC), sound.getStreamVolume(AudioManager.STREAM_MUSIC));
        // 下一个 plays the class's second video from its address, and the page closes when that one ends
        final String next = ((ClassVideo) item.getVideos().get(1)).getUrl();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(next), new ShadowMediaPlayer.MediaInfo(60000, 0));
        tap(page.mediaController.findViewById(R.id.play_next));
        final VideoPlyer shown = page;
        await(new Callable<Boolean>() {
            public Boolean call() {
                MediaPlayer player = ReflectionHelpers.getField(shown.videoView, "player");
                return player != null && DataSource.toDataSource(next).equals(shadowOf(player).getDataSource());
            }
        });
        assertTrue(page.videoView.isPlaying());
        await(1000, new Callable<Boolean>() {
            public Boolean call() {
                return shown.isFinishing();
            }
        });
        // and on a small screen and a 1280×720 landscape one its seek bar and, while the class buffers, the buffering box too
        for (String screen : new String[] {"w320dp-h470dp", "w640dp-h360dp-land-xhdpi"}) {
            RuntimeEnvironment.setQualifiers(screen);
            page = start(false);
            page.mediaController.show();
            MediaPlayer player = ReflectionHelpers.getField(page.videoView, "player");
            shadowOf(player).invokeInfoListener(MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
            ((MediaPlayer.OnBufferingUpdateListener) ReflectionHelpers.getField(player, "mOnBufferingUpdateListener")).onBufferingUpdate(player, 42);
            shadowOf(Looper.getMainLooper()).idle();
            TextView box = (TextView) page.mediaController.findViewById(R.id.buffed_size);
            assertEquals("已缓冲  42 %", box.getText().toString());
            assertTrue(screen, box.getHeight() > 0);
            assertTrue(screen, page.mediaController.findViewById(R.id.mediacontroller_seekbar).getHeight() > 0);
            assertTrue(screen, page.mediaController.findViewById(R.id.play_pause).getHeight() > 0);
            assertTrue(screen, page.mediaController.findViewById(R.id.play_break).getWidth() > 0);
        }
    }

    @Test
    public void localLessonIsUnscrambledAndPlayedFromTheCard() throws Exception {
        ClassItem item = firstRecordedLesson();
        String name = ((ClassVideo) item.getVideos().get(0)).getName();
        File dir = new File(Environment.getExternalStorageDirectory(), "ikk/video");
        dir.mkdirs();
        File file = new File(dir, name + ".mp4");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {0x00, 0x01, 0x02});
        out.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ViewGlobals.currentClass = item;

        final VideoPlyer page = start(true);

        assertEquals(file.getAbsolutePath(), page.videoUrl);
        RandomAccessFile f = new RandomAccessFile(file, "r");
        assertEquals(0xFF, f.read());
        assertTrue(page.videoView.isPlaying());
        // turning the phone keeps the page and its class playing (it lays its video out again itself)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Configuration turned = new Configuration(page.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = page.getResources().getConfiguration().screenHeightDp;
        turned.screenHeightDp = page.getResources().getConfiguration().screenWidthDp;
        shown.configurationChange(turned);
        assertSame(page, shown.get());
        assertTrue(page.videoView.isPlaying());
        // the back key leaves as 退出 does: the place is saved and the file's first byte is turned back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        long at = page.videoView.getCurrentPosition();
        assertTrue(at > 0);
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        });
        f.seek(0);
        assertEquals(0x00, f.read());
        f.close();
        ClassItem saved = new com.zenronex.ikk.b.HistoryDao(page).find(String.valueOf(item.getCid()));
        assertEquals(at, ((ClassVideo) saved.getVideos().get(0)).getPosition());
    }

    @Test
    public void lessonWithoutVideosClosesThePage() throws Exception {
        ClassItem item = new ClassItem();
        ViewGlobals.currentClass = item;
        VideoPlyer page = start(false);
        assertTrue(page.isFinishing());
    }
}
