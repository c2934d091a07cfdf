package com.zenronex.ikk.activity.player;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.awaitRows;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static com.zenronex.ikk.MediaTestSupport.restoreStorage;
import static com.zenronex.ikk.MediaTestSupport.setNetwork;
import static com.zenronex.ikk.MediaTestSupport.startDownloads;
import static com.zenronex.ikk.MediaTestSupport.startFresh;
import static com.zenronex.ikk.MediaTestSupport.useStorage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.note.MyNoteForCourseFragment;
import com.zenronex.ikk.activity.player.view.PlayerRootView;
import com.zenronex.ikk.bean.note.Note;
import com.zenronex.ikk.dao.DownloadDao;
import com.zenronex.ikk.dao.OffLinePlayDao;
import com.zenronex.ikk.dao.WatchHistoryDao;
import com.zenronex.ikk.db.model.WatchHistoryClass;
import com.zenronex.ikk.service.download.CourseDownloadManager;

import java.time.Duration;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.WebApiServer;
import tv.danmaku.ijk.media.player.widget.VideoView;

/** Playing a course's class online from a note: the player loads the course from the stand-in and keeps the watch record. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static final String VIDEO = "https://files.example/video/1001/%d/v%d-720p.mp4";

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        WebApiServer.reset();
        app = RuntimeEnvironment.getApplication();
        startFresh(10001); // enrolled in course 1001
        setNetwork(ConnectivityManager.TYPE_WIFI);
        for (int[] v : new int[][]{{5001, 7001}, {5001, 7002}, {5002, 7003}}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.format(VIDEO, v[0], v[1])),
                    new ShadowMediaPlayer.MediaInfo(600000, 0));
        }
    }

    private static VideoView videoOf(PlayerActivity page) {
        PlayerRootView root = (PlayerRootView) page.getSupportFragmentManager()
                .findFragmentByTag(PlayerFragment.class.getSimpleName()).getView();
        return (VideoView) root.getChildAt(0);
    }

    /** The player started for a note of class 5001, video 7002, at 30 s (for a user with no notes listed). */
    private static ActivityController<PlayerActivity> openFromNote() {
        Activity notes = Robolectric.buildActivity(Activity.class).setup().get();
        PlayerActivity.startFromNotes(notes, 101, 1001, 5001, 7002, 30, new TreeMap<Long, List<Note>>());
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(notes).getNextStartedActivity()).setup();
    }

    /** My notes, course 1001 (as MyNoteFragment opens it), then the first note's time: class 5001, video 7001, 95 s. */
    private static ActivityController<PlayerActivity> openFromNoteList() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle args = new Bundle();
        args.putLong("BUNDLE_KEY_COURSEID", 1001);
        args.putBoolean("BUNDLE_KEY_HAS_ACTION_BAR", true);
        args.putLong("BUNDLE_KEY_SID", 101);
        SimpleBackActivity.start(host, args, null, MyNoteForCourseFragment.class);
        Activity notes = Robolectric.buildActivity(SimpleBackActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        awaitRows(notes, 2).getChildAt(0).findViewById(R.id.tv_time_video_point).performClick();
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(notes).getNextStartedActivity()).setup();
    }

    private static List<JSONObject> stats(String kind) {
        return WebApiServer.store().stats(kind);
    }

    @Test
    public void noteOpensItsVideoOnlineWhoseControlsWorkAndWatchRecordIsSavedAndSent() throws Exception {
        ActivityController<PlayerActivity> controller = openFromNoteList();
        final VideoView video = videoOf(controller.get());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return video.isPlaying();
            }
        });
        assertTrue(video.getCurrentPosition() >= 95000);

        // 2 s of watching count for the report; then a minute on
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        // a swipe to the right over the picture seeks on: 50 ms a dp, 400 dp = 20 s
        PlayerRootView root = (PlayerRootView) video.getParent();
        float dp = root.getResources().getDisplayMetrics().density;
        long start = video.getCurrentPosition();
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 100 + 40 * dp},
                {MotionEvent.ACTION_MOVE, 100 + 400 * dp}, {MotionEvent.ACTION_UP, 100 + 400 * dp}}) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, (int) e[0], e[1], 100, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(start / 1000 + 20, video.getCurrentPosition() / 1000);

        // the play button pauses, and plays on
        View play = controller.get().findViewById(R.id.player_control_start);
        play.performClick();
        assertFalse(video.isPlaying());
        play.performClick();
        assertTrue(video.isPlaying());

        // the class list plays the next class, 5002: the report of 5001 goes to the stand-in
        controller.get().findViewById(R.id.player_control_title_bar_class_list).performClick();
        ListView list = (ListView) controller.get().findViewById(R.id.lv_player_class_list);
        assertEquals(2, list.getAdapter().getCount());
        list.getAdapter().getView(1, null, list).performClick();
        WatchHistoryClass record = new WatchHistoryDao(app).findClass(5001);
        assertNotNull(record);
        assertEquals(7001, record.getLastWatchTime());
        assertTrue(record.getPosition() >= 110);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return video.isPlaying() && !stats("videoplay").isEmpty() && !stats("course_record").isEmpty();
            }
        });
        JSONObject report = stats("videoplay").get(0).getJSONObject("params");
        assertEquals("5001", report.getString("cid"));
        assertTrue(Integer.parseInt(report.getString("length")) > 0);
        // taken (the server answers 1), the report is not also kept on the device as unsent; 5002 counts meanwhile
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new OffLinePlayDao(app).findAll().isEmpty());

        // at the end of the last class 已是最后一节 shows, and 重新播放 plays it again from the start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(610));
        TextView hint = (TextView) controller.get().findViewById(R.id.player_status_hint_text);
        assertTrue(hint.isShown());
        assertEquals(app.getString(R.string.player_hint_no_next), hint.getText().toString());
        // the next class counted its own time, reported at its end
        await(new Callable<Boolean>() {
            public Boolean call() {
                return stats("videoplay").size() == 2;
            }
        });
        assertEquals("5002", stats("videoplay").get(1).getJSONObject("params").getString("cid"));
        tap(controller.get().findViewById(R.id.player_status_hint_action));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return video.isPlaying();
            }
        });
        assertFalse(hint.isShown());
        assertTrue(video.getCurrentPosition() < 5000);

        controller.pause().stop().destroy();
        assertFalse(video.isPlaying());
    }

    @Test
    public void fullScreenTurnsThePlayerInPlaceAndTheNoteButtonClosesItsList() throws Exception {
        ActivityController<PlayerActivity> controller = openFromNoteList();
        final PlayerActivity page = controller.get();
        // while the course loads, 即将播放 reads dark on the light waiting picture
        TextView loading = (TextView) page.findViewById(R.id.tv_player_loading_class_name);
        assertTrue(loading.isShown());
        assertTrue(Color.luminance(loading.getCurrentTextColor()) < 0.5f);
        final VideoView video = videoOf(page);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return video.isPlaying();
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // a tap closes the first-run guide, the next shows the controls; 全屏 turns the same screen, at the same place
        View screen = page.findViewById(R.id.container);
        tap(screen);
        tap(screen);
        tap(page.findViewById(R.id.player_control_screen_switcher));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        long at = video.getCurrentPosition();
        RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
        controller.configurationChange(page.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get() == page && video.isPlaying() && video.getCurrentPosition() >= at);

        // in landscape the speed button plays a quarter faster
        TextView speed = (TextView) page.findViewById(R.id.player_control_toggle_speed);
        tap(speed);
        assertEquals("1.25x", speed.getText().toString());
        assertEquals(1.25f, (Float) ReflectionHelpers.getField(video, "speed"), 0f);

        // 笔记 opens the class's notes beside the picture, and a second tap on it closes them, playing on
        View note = page.findViewById(R.id.player_control_title_bar_note);
        tap(note);
        View row = page.findViewById(R.id.player_class_list_name);
        assertTrue(row.isShown());
        at = video.getCurrentPosition();
        tap(note);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(row.isShown());
        assertTrue(video.getCurrentPosition() >= at);

        // a tap on the note's row plays its video back from the note's time, 95 s, and closes the list
        tap(note);
        row = page.findViewById(R.id.player_class_list_name);
        assertTrue(video.getCurrentPosition() > 96000);
        tap(row);
        assertEquals(95, video.getCurrentPosition() / 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(row.isShown());

        // the back arrow of the turned screen leaves the player
        View back = page.findViewById(R.id.player_control_title_bar_break);
        if (!back.isShown()) {
            tap(screen);
        }
        tap(back);
        assertTrue(page.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void downloadInTheTitleBarDownloadsThePlayingClass() throws Exception {
        useStorage(storage.getRoot());
        startDownloads(10001); // sign-in binds the download service
        try {
            ActivityController<PlayerActivity> controller = openFromNoteList();
            final VideoView video = videoOf(controller.get());
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return video.isPlaying();
                }
            });
            controller.get().findViewById(R.id.player_control_title_bar_download).performClick();
            final DownloadDao dao = new DownloadDao(app, "10001");
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return dao.hasDownloadedClass(5001);
                }
            });
            controller.pause().stop().destroy();
        } finally {
            CourseDownloadManager.getInstance().uninitialize();
            restoreStorage();
        }
    }

    @Test
    public void paidCourseNotBoughtClosesThePlayerBeforeLoadingClasses() throws Exception {
        startFresh(10002); // not enrolled in course 1001
        ActivityController<PlayerActivity> controller = openFromNote();
        final PlayerActivity page = controller.get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page.isFinishing();
            }
        });
        assertFalse(videoOf(page).isPlaying());
        controller.pause().stop().destroy();
    }
}
