package com.zenretec.capsule.player.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.zenretec.capsule.common.PlayController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The audio player: a course tapped on a page is fetched from the web API, handed to the player
 * service as a playlist and played from the chosen chapter; the screens hear about it through
 * MusicPlayer's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() {
        server.WebApiServer.start();
    }

    /** Binding hands out the service's own binder, as Android does once it has created it; every address plays 5 s. */
    @Before
    public void bindService() {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClass(app, MediaService.class),
                new ComponentName(app, MediaService.class), Robolectric.setupService(MediaService.class).onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(5000, 0);
            }
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void aTappedCourseIsFetchedAndPlaysFromTheChosenChapter() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MusicPlayer.bindService(screen, null);
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> events = new ArrayList<String>();
        MusicPlayer.addListener(new EmptyPlayerListener() {
            @Override
            public void onPlayError(String chapterId) {
                synchronized (events) {
                    events.add("started");
                }
            }

            @Override
            public void onChapterFinished(String chapterId) {
                synchronized (events) {
                    events.add("paused");
                }
            }
        });

        PlayController.getInstance().play("xk102", "xk102-2", 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MusicPlayer.isPrepared();
            }
        });
        assertEquals("xk102", MusicPlayer.getPlayingPlaylistId());
        assertEquals(2, MusicPlayer.getPlaylist().size());
        assertEquals("xk102-2", MusicPlayer.getPlaylistId2());
        assertEquals("Words for food", MusicPlayer.getCurrentTrack().mTrackName);

        // The play/pause toggle of the player screens: play() while playing pauses, pause() while
        // paused plays on.
        MusicPlayer.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicPlayer.isPrepared());
        MusicPlayer.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicPlayer.isPrepared());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (events) {
                    return events.contains("started") && events.contains("paused");
                }
            }
        });
        assertTrue(events.indexOf("started") < events.indexOf("paused"));
    }
}
