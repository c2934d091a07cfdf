package com.zenretec.capsule.ui.activity;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.preference.PreferenceUtils;
import com.zenronex.ikk.view.custom.WiperSwitch;
import com.zenretec.capsule.CapsuleTestSupport;
import com.zenretec.capsule.api.ApiConstants;
import com.zenretec.capsule.base.BlankActivity;
import com.zenretec.capsule.base.H5V2Activity;
import com.zenretec.capsule.base.XkLoginHelper;
import com.zenretec.capsule.ui.fragment.AboutFragment;
import com.zenretec.capsule.ui.fragment.offline.PageOfflineFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The capsule's own screens as the user centre, the bridge and the player open them: settings
 * and the about page it hosts, the account centre, the photo viewer, the video page, play history
 * and offline audio.
 */
@RunWith(RobolectricTestRunner.class)
public class CapsuleScreensTest extends CapsuleTestSupport {

    @Test
    public void settingsClearsTheCacheAndOpensAbout() throws Exception {
        File cache = new File(app.getExternalCacheDir(), "page.html");
        FileOutputStream out = new FileOutputStream(cache);
        out.write(new byte[1536]);
        out.close();

        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final TextView size = (TextView) settings.findViewById(R.id.xk_settings_cache_size);
        assertEquals("设置", ((TextView) settings.findViewById(R.id.xk_toolbar_custom_title)).getText().toString());
        assertEquals(View.GONE, settings.findViewById(R.id.xk_settings_logout).getVisibility());
        // No share icon with nothing to share: the toolbar shows its right button only when a page asks.
        assertFalse(settings.findViewById(R.id.xk_toolbar_custom_right_btn).isShown());
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1.50KB".equals(size.getText().toString());
            }
        });

        settings.findViewById(R.id.xk_settings_clear_cache).performClick();
        await(100, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ".00B".equals(size.getText().toString());
            }
        });
        assertEquals("已清理", ShadowToast.getTextOfLatestToast());
        assertTrue(app.getExternalCacheDir().isDirectory());

        // Sliding 消息推送 on, then off, keeps the choice and registers push with it.
        View push = settings.findViewById(R.id.xk_settings_switch_push_button);
        for (final String on : new String[] {"1", "0"}) {
            push.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            push.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, "1".equals(on) ? 1000 : 0, 1, 0));
            await(100, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    JSONObject registered = server.WebApiServer.store().pushSettings(0);
                    return registered != null && on.equals(registered.getString("disturb"));
                }
            });
            assertEquals("1".equals(on), PreferenceUtils.getBoolean(app, "IFDISTURB", false));
            // The page opened again shows the stored choice.
            assertEquals("1".equals(on), ((WiperSwitch) Robolectric.buildActivity(SettingActivity.class).setup().get()
                    .findViewById(R.id.xk_settings_switch_push_button)).isChecked());
        }

        settings.findViewById(R.id.xk_settings_about_app).performClick();
        Intent about = shadowOf(settings).getNextStartedActivity();
        BlankActivity page = Robolectric.buildActivity(BlankActivity.class, about).setup().get();
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("BlackActivity") instanceof AboutFragment);
        assertEquals("关于", ((TextView) page.findViewById(R.id.xk_toolbar_title)).getText().toString());
        // The page says what the app is, under its version.
        assertTrue(((TextView) page.findViewById(R.id.xk_about_description)).getText().length() > 0);
        page.findViewById(R.id.xk_about_user_agreement).performClick();
        Intent agreement = shadowOf(page).getNextStartedActivity();
        assertEquals(H5V2Activity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(ApiConstants.USER_AGREEMENT_URL, agreement.getStringExtra("bundle_key_h5_url"));

        // Without a page to host, the host closes.
        assertTrue(Robolectric.buildActivity(BlankActivity.class).setup().get().isFinishing());
    }

    @Test
    public void signedInSettingsLogOutAfterConfirming() {
        SapiAccountManager.getInstance().setSession(new SapiAccount("bdada", "bduss-ada", "Ada"));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View logout = settings.findViewById(R.id.xk_settings_logout);
        assertEquals(View.VISIBLE, logout.getVisibility());
        logout.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(settings.isFinishing());

        logout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        assertFalse(XkLoginHelper.isLoggedIn());
    }

    @Test
    public void accountCentreShowsTheSignedInAccountsPage() {
        SapiAccountManager.getInstance().setSession(new SapiAccount("bdada", "bduss-ada", "Ada"));
        PassportCenterActivity centre = Robolectric.buildActivity(PassportCenterActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("帐号管理", ((TextView) centre.findViewById(R.id.xk_toolbar_custom_title)).getText().toString());
        // Its toolbar, added in code, is as tall as the settings' one.
        View back = centre.findViewById(R.id.xk_toolbar_custom_break);
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.toolbar_height), back.getHeight());
        tap(back);
        assertTrue(centre.isFinishing());
    }

    @Test
    public void photoViewerPagesThroughTheImagesAndClosesOnATap() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoViewerActivity.start(host, new ArrayList<String>(Arrays.asList("https://images.example/xk/1.jpg", "https://images.example/xk/2.jpg")));
        Intent intent = shadowOf(host).getNextStartedActivity();
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        pager.getChildAt(0).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void videoPagePlaysTheGivenFile() {
        playFiveSeconds();
        Intent intent = new Intent(app, VideoActivity.class).putExtra("bundle_key_title", "第一讲")
                .putExtra("bundle_key_video_path", "https://files.example/video/1.mp4");
        ActivityController<VideoActivity> controller = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        VideoActivity video = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("第一讲", ((TextView) video.findViewById(R.id.video_player_title_bar_title)).getText().toString());
        assertTrue(video.videoPlayer.isPlaying());
        // The 5 s clip's length, in minutes and seconds.
        assertEquals("/00:05", ((TextView) video.findViewById(R.id.video_player_duration)).getText().toString());
        // Its bars keep the height the player gives them (44 px upright; they were 48): the play button lies on the screen, not 2 px below it.
        View start = video.findViewById(R.id.video_player_start);
        int[] at = new int[2];
        start.getLocationInWindow(at);
        assertEquals(470, at[1] + start.getHeight());
        assertEquals(44, video.findViewById(R.id.video_player_title_portrait).getHeight());

        // 全屏 two seconds in: the page turns sideways and plays on from there, now with its speed toggle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(video.findViewById(R.id.video_player_screen_switcher));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        video = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, video.videoPlayer.getCurrentPosition());
        TextView speed = (TextView) video.findViewById(R.id.video_player_toggle_speed);
        assertEquals(View.VISIBLE, speed.getVisibility());
        tap(speed);
        assertEquals("1.25x", speed.getText().toString());
        tap(speed);
        assertEquals("1.50x", speed.getText().toString());
    }

    @Test
    public void playHistoryAndOfflineAudioOpenFromTheirStarters() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        PlayHistoryActivity.startHistory(host, ApiConstants.PLAY_HISTORY);
        PlayHistoryActivity history = Robolectric.buildActivity(PlayHistoryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("历史收听", ((TextView) history.findViewById(R.id.xk_toolbar_title)).getText().toString());
        assertEquals(ApiConstants.PLAY_HISTORY, shadowOf((android.webkit.WebView) history.findViewById(R.id.xk_base_h5_web_view)).getLastLoadedUrl());

        RuntimeEnvironment.setQualifiers("w320dp-h470dp");
        OfflineAudioActivity offline = Robolectric.buildActivity(OfflineAudioActivity.class).setup().get();
        assertTrue(offline.getSupportFragmentManager().findFragmentById(R.id.xk_offline_audio_frame_layout) instanceof PageOfflineFragment);
        // Signed out, 马上登录 stands centred across the page (it sat at its left edge) and a tap on it signs in.
        shadowOf(Looper.getMainLooper()).idle();
        TextView login = (TextView) offline.findViewById(R.id.default_layout_message);
        int[] at = new int[2];
        login.getLocationInWindow(at);
        assertEquals(160, at[0] + login.getWidth() / 2f, 1f);
        SapiAccountManager.getInstance().setLoginAnswer(new SapiAccount("bdada", "bduss-ada", "Ada"));
        tap(login);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(XkLoginHelper.isLoggedIn());
    }
}
