package com.zenretec.capsule.ui.activity;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenretec.capsule.CapsuleTestSupport;
import com.zenretec.capsule.base.H5V2Activity;
import com.zenretec.capsule.h5interface.bridge.H5WebView;
import com.zenretec.capsule.player.service.MusicPlayer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The player pages: a course page's "play" action starts the chapter and opens the player page,
 * which shows the chapter's page under the player; the player's list button opens the play queue,
 * where another chapter is picked.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest extends CapsuleTestSupport {

    @Before
    public void fiveSecondAudio() {
        playFiveSeconds();
    }

    private static void prompt(WebView web, String args) throws Exception {
        prompt(web, "https://xk.example/h5/course", "[{\"callback\":\"cb\",\"actionId\":\"1\",\"args\":{" + args + "}}]");
    }

    @Test
    public void playActionOpensThePlayerPageAndTheQueuePicksAnotherChapter() throws Exception {
        RuntimeEnvironment.setQualifiers("w320dp-h470dp");
        Intent intent = new Intent(app, H5V2Activity.class).putExtras(H5V2Activity.buildArguments("https://xk.example/h5/course", "小课", true, 0));
        H5V2Activity course = Robolectric.buildActivity(H5V2Activity.class, intent).setup().get();
        prompt((WebView) course.findViewById(R.id.xk_base_h5_web_view), "\"action\":5028,\"courseId\":\"xk102\",\"chapterId\":\"xk102c1\"");
        Intent player = shadowOf(course).getNextStartedActivity();
        assertEquals(PlayerV2Activity.class.getName(), player.getComponent().getClassName());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MusicPlayer.isPlaying();
            }
        });
        assertEquals("xk102c1", MusicPlayer.getCurrentTrackId());

        PlayerV2Activity page = Robolectric.buildActivity(PlayerV2Activity.class, player).setup().get();
        H5WebView web = (H5WebView) page.findViewById(R.id.xk_base_h5_web_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("https://xk.example/h5/chapter/xk102c1", shadowOf(web).getLastLoadedUrl());
        // Signed out, the course is not bought: a trial.
        assertEquals("试听中", ((TextView) page.findViewById(R.id.xk_toolbar_title)).getText().toString());

        // At 320x470 px: play shows the state and a tap pauses; previous shows it is off on the first chapter.
        final ImageButton play = (ImageButton) page.findViewById(R.id.xk_view_player_play_btn);
        assertEquals(R.drawable.nc_player_play, shadowOf(play.getDrawable().getCurrent()).getCreatedFromResId());
        assertEquals(R.drawable.nc_player_previous_unable_icon, shadowOf(((ImageButton) page.findViewById(
                R.id.xk_view_player_previous_btn)).getDrawable().getCurrent()).getCreatedFromResId());
        tap(play);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(play.getDrawable().getCurrent()).getCreatedFromResId() == R.drawable.nc_player_pause;
            }
        });
        assertFalse(MusicPlayer.isPlaying());
        tap(play);
        assertTrue(MusicPlayer.isPlaying());
        tap(page.findViewById(R.id.xk_view_player_category_btn));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment queue = page.getSupportFragmentManager().findFragmentByTag("playqueueframent");
        final RecyclerView list = (RecyclerView) queue.getView().findViewById(R.id.xk_fragment_play_queue_list_view);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 2;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The list is titled as the button that opened it (the title was blank).
        assertEquals("目录", ((TextView) queue.getView().findViewById(R.id.xk_fragment_play_queue_title)).getText().toString());
        tap(list.getChildAt(1));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "xk102c2".equals(MusicPlayer.getCurrentTrackId()) && MusicPlayer.isPlaying();
            }
        });
        // The page scrolled down folds the player to its bar along the bottom, over the page; its arrow unfolds it.
        web.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        web.scrollTo(0, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        View bar = page.findViewById(R.id.xk_view_player_pull_up_btn);
        View area = page.findViewById(R.id.xk_base_h5_refresh_layout);
        int[] at = new int[2], areaAt = new int[2];
        bar.getLocationInWindow(at);
        area.getLocationInWindow(areaAt);
        assertEquals(470, at[1] + bar.getHeight());
        assertEquals(470, areaAt[1] + area.getHeight());
        tap(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0f, page.findViewById(R.id.xk_activity_player_v2_main_player).getTranslationY(), 0f);

        // The v3 page is titled with the playing chapter.
        PlayerV3Activity v3 = Robolectric.buildActivity(PlayerV3Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("https://xk.example/h5/chapter/xk102c2", shadowOf((WebView) v3.findViewById(R.id.xk_base_h5_web_view)).getLastLoadedUrl());
        assertEquals("Words for food", ((TextView) v3.findViewById(R.id.xk_toolbar_title)).getText().toString());
        assertTrue(v3.getOverlayView() != null);
        // So is the older player page, on narrow and wide screens alike.
        for (String width : new String[] {"w1080dp", "w720dp", "w320dp"}) {
            RuntimeEnvironment.setQualifiers(width);
            ActivityController<PlayerActivity> old = Robolectric.buildActivity(PlayerActivity.class).setup();
            assertEquals("Words for food", ((TextView) old.get().findViewById(R.id.tv_title_view)).getText().toString());
            // Closing the page cancels its cover blur, which would otherwise hold the shared AsyncTask thread.
            old.pause().stop().destroy();
        }
        // Its previous button goes back a chapter.
        ActivityController<PlayerActivity> old = Robolectric.buildActivity(PlayerActivity.class).setup();
        // Its cover stands in the middle of the 320 px screen (it lay along the left edge).
        View cover = old.get().findViewById(R.id.cv_cover_view);
        cover.getLocationInWindow(at);
        assertEquals(160, at[0] + cover.getWidth() / 2f, 1f);
        tap(old.get().findViewById(R.id.player_previous_btn));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "xk102c1".equals(MusicPlayer.getCurrentTrackId());
            }
        });
        old.pause().stop().destroy();

        // The page's "stop" action stops the player.
        prompt((WebView) v3.findViewById(R.id.xk_base_h5_web_view), "\"action\":5012");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !MusicPlayer.isPlaying();
            }
        });
    }
}
