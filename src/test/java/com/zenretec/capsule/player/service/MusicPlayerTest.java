package com.zenretec.capsule.player.service;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.zenronex.ikk.R;
import com.zenretec.capsule.CapsuleTestSupport;
import com.zenretec.capsule.base.H5V2Activity;
import com.zenretec.capsule.common.PlayController;
import com.zenretec.capsule.db.DBManager;
import com.zenretec.capsule.event.LoginEvent;
import com.zenretec.capsule.ui.activity.PlayerV2Activity;
import com.zenretec.capsule.db.dao.PlayTimeEntityDao;
import com.zenretec.capsule.player.receiver.MediaButtonIntentReceiver;
import com.zenretec.capsule.player.db.dao.DBController;
import com.zenretec.capsule.player.db.dao.PlayHistoryEntityDao;
import com.zenretec.capsule.player.db.entity.PlayHistoryEntity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.WebApiServer;

/**
 * The audio player: a course tapped on a page is fetched from the web API, handed to the player
 * service as a playlist and played from the chosen chapter; the screens hear about it through
 * MusicPlayer's listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest extends CapsuleTestSupport {

    private MediaService service;

    /** In place of the support's binding: this service's own binder, kept; every address plays 5 s. */
    @Override
    @Before
    public void setUpServices() {
        WebApiServer.reset();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClass(app, MediaService.class),
                new ComponentName(app, MediaService.class), (service = Robolectric.setupService(MediaService.class)).onBind(null));
        // The notification, the play-history and play-time databases and the play controller (which keeps the last
        // start index) are per process: start them afresh with this service.
        for (String[] field : new String[][]{{MediaNotification.class.getName(), "instance"},
                {PlayController.class.getName(), "instance"}, {DBManager.class.getName(), "instance"},
                {DBController.class.getName(), "sDaoMaster"}, {DBController.class.getName(), "sDaoSession"}}) {
            try {
                Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        playFiveSeconds();
    }

    @Test
    public void aTappedCourseIsFetchedAndPlaysFromTheChosenChapter() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        MusicPlayer.bindService(screen, null);
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> events = new ArrayList<String>();
        MusicPlayer.addListener(new EmptyPlayerListener() {
            @Override
            public void onChapterStarted(String chapterId) {
                synchronized (events) {
                    events.add("started");
                }
            }

            @Override
            public void onChapterPaused(String chapterId) {
                synchronized (events) {
                    events.add("paused");
                }
            }
        });

        PlayController.getInstance().play("xk102", "xk102c2", 0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MusicPlayer.isPlaying();
            }
        });
        assertEquals("xk102", MusicPlayer.getPlayingPlaylistId());
        assertEquals(2, MusicPlayer.getPlaylist().size());
        assertEquals("xk102c2", MusicPlayer.getCurrentTrackId());
        assertEquals("Words for food", MusicPlayer.getCurrentTrack().mTrackName);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // A page with the floating player shows what plays.
        H5V2Activity page = Robolectric.buildActivity(H5V2Activity.class, new Intent(app, H5V2Activity.class)
                .putExtras(H5V2Activity.buildArguments("https://xk.example/h5/home", "小课", true, 0))).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("Words for food", ((TextView) page.findViewById(R.id.floating_player_title)).getText().toString());

        // The play/pause toggle of the player screens: pause() while playing pauses, play() while
        // paused plays on.
        MusicPlayer.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicPlayer.isPlaying());
        MusicPlayer.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicPlayer.isPlaying());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                synchronized (events) {
                    return events.contains("started") && events.contains("paused");
                }
            }
        });
        assertTrue(events.indexOf("started") < events.indexOf("paused"));

        // Destroyed, the service takes its notification down; a new service that plays is the one in the foreground.
        com.zenretec.capsule.player.db.entity.PlayModel model = MusicPlayer.getPlayModel();
        service.onDestroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        final MediaService next = Robolectric.setupService(MediaService.class);
        next.setPlayModel(model, false);
        next.play();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return next.isPlaying();
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(next).getLastForegroundNotification() != null);
    }

    /** Pausing a signed-in listener saves the place in the play history and uploads it; played again later, it starts there. */
    @Test
    public void pausingSavesAndUploadsThePlace() throws Exception {
        SapiAccountManager.getInstance().setSession(new SapiAccount("bdada", "bduss-ada", "Ada"));
        MusicPlayer.bindService(Robolectric.buildActivity(Activity.class).setup().get(), null);
        shadowOf(Looper.getMainLooper()).idle();
        PlayController.getInstance().play("xk102", "xk102c1", 0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MusicPlayer.isPlaying() && "xk102c1".equals(MusicPlayer.getCurrentTrackId());
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        final PlayTimeEntityDao times = DBManager.getInstance().getPlayTimeDao();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return times.count() > 0;
            }
        });
        MusicPlayer.pause();
        final PlayHistoryEntityDao history = DBController.getDaoSession().getPlayHistoryEntityDao();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PlayHistoryEntity row = history.load("xk102c1");
                // (the course's server progress is copied in first, as an uploaded row at 0)
                return row != null && row.playTime > 0 && row.getUploadState() == 1;
            }
        });
        int place = history.load("xk102c1").playTime;
        assertTrue(String.valueOf(place), place >= 2000 && place < 5000);
        assertTrue(WebApiServer.store().stats("xk_history").toString().contains("xk102c1"));
        // The listening time goes up as one batch; the answer names it, so its rows go and it is posted once.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return times.count() == 0;
            }
        });
        assertEquals(1, WebApiServer.store().stats("xk_times").size());

        // Played on and paused again, the chapter is tapped again after another course: it comes back from the course
        // detail at its place (in whole seconds), not at the seconds listened since the last save (play/progress, posted last).
        MusicPlayer.play();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler io) {
                return Schedulers.trampoline();
            }
        });
        try {
            MusicPlayer.pause();
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return WebApiServer.store().stats("xk_progress").size() == 2;
                }
            });
        } finally {
            RxJavaPlugins.reset();
        }
        place = history.load("xk102c1").playTime;
        for (final String course : new String[]{"xk101", "xk102"}) {
            PlayController.getInstance().play(course, course + "c1", 0);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return MusicPlayer.isPlaying() && course.equals(MusicPlayer.getPlayingPlaylistId());
                }
            });
        }
        assertEquals(place / 1000, MusicPlayer.getPosition() / 1000);
    }

    /** A place the server turns down (it knows no such account) stays marked to be sent again. */
    @Test
    public void aPlaceTheServerTurnsDownStaysToBeSent() {
        SapiAccountManager.getInstance().setSession(new SapiAccount("bdnobody", "bduss-nobody", "Nobody"));
        RxJavaPlugins.setIoSchedulerHandler(new Function<Scheduler, Scheduler>() {
            @Override
            public Scheduler apply(Scheduler io) {
                return Schedulers.trampoline();
            }
        });
        try {
            PlayRecordUploader.uploadPlayRecord("xk102", "xk102c1", 600000, 3000);
        } finally {
            RxJavaPlugins.reset();
        }
        assertEquals(0, DBController.getDaoSession().getPlayHistoryEntityDao().load("xk102c1").getUploadState());
    }

    /**
     * Signed in on the player page while a later chapter plays, the course is fetched again at that chapter; a
     * chapter of another course tapped afterwards plays, not the one at the first course's place.
     */
    @Test
    public void anotherCourseAfterSigningInOnThePlayerStartsAtItsTappedChapter() throws Exception {
        MusicPlayer.bindService(Robolectric.buildActivity(Activity.class).setup().get(), null);
        shadowOf(Looper.getMainLooper()).idle();
        PlayController.getInstance().play("xk102", "xk102c2", 0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MusicPlayer.isPlaying() && "xk102c2".equals(MusicPlayer.getCurrentTrackId());
            }
        });
        ActivityController<PlayerV2Activity> player = Robolectric.buildActivity(PlayerV2Activity.class).setup();
        SapiAccountManager.getInstance().setSession(new SapiAccount("bdada", "bduss-ada", "Ada"));
        EventBus.getDefault().post(new LoginEvent(true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MusicPlayer.isPlaying() && "xk102c2".equals(MusicPlayer.getCurrentTrackId());
            }
        });
        PlayController.getInstance().play("xk101", "xk101c1", 0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "xk101".equals(MusicPlayer.getPlayingPlaylistId());
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("xk101c1", MusicPlayer.getCurrentTrackId());
        assertTrue(MusicPlayer.isPlaying());
        player.pause().stop().destroy();
    }

    /** A headset button reaches the service as a command (through MediaButtonIntentReceiver) and toggles playback; a headset plugged in or out pauses it. */
    @Test
    public void aHeadsetButtonTogglesPlayback() throws Exception {
        MusicPlayer.bindService(Robolectric.buildActivity(Activity.class).setup().get(), null);
        shadowOf(Looper.getMainLooper()).idle();
        PlayController.getInstance().play("xk102", "xk102c1", 0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MusicPlayer.isPlaying();
            }
        });
        MediaButtonIntentReceiver button = new MediaButtonIntentReceiver();
        button.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK)));
        button.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK)));
        Intent command = null;
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.hasExtra("command")) {
                assertEquals(null, command);
                command = started;
            }
        }
        service.onStartCommand(command, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicPlayer.isPlaying());
        // Played on, it pauses when a headset is plugged in or out.
        MusicPlayer.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MusicPlayer.isPlaying());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(MusicPlayer.isPlaying());
    }

    /** In night mode the system's notifications are dark, so the player's notification takes light text. */
    @Test
    @Config(qualifiers = "night")
    public void aNightShadeIsSeenAsDark() {
        assertTrue(MediaNotification.isDarkBackground(app));
    }
}
