package com.zenronex.ikk.activity.setting;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.awaitToast;
import static com.zenronex.ikk.CatalogueTestSupport.closeScreens;
import static com.zenronex.ikk.CatalogueTestSupport.host;
import static com.zenronex.ikk.CatalogueTestSupport.open;
import static com.zenronex.ikk.CatalogueTestSupport.openPage;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static com.zenronex.ikk.MediaTestSupport.startDownloads;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.FileProvider;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.IkkApp;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.activity.other.ZenronexAboutFragment;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.net.bus.CSManagerService;
import com.zenronex.ikk.service.download.CourseDownloadManager;
import com.zenronex.ikk.utils.preference.PreferenceUtils;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.WebApiServer;

/**
 * The settings pages as SimpleBackActivity hosts them: the setting list opens its sub pages and
 * keeps the no-wifi switches in the preferences; night do-not-disturb and the notify time are
 * stored and registered with the push server together; a signed-in user logs out once he confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @After
    public void closePages() {
        closeScreens();
    }

    @Test
    public void settingListOpensItsPagesAndStoresTheSwitches() {
        SimpleBackActivity activity = openPage(SettingFragment.class, null, null);
        // Logged out: no log-out button.
        assertEquals(View.GONE, activity.findViewById(R.id.exit_login).getVisibility());

        // The row shows its word beside the switch.
        assertTrue(((ViewGroup) activity.findViewById(R.id.no_wifi_play_container)).getChildAt(0).getWidth() > 0);
        // The switch shows its state: on, its knob stands at the right of the track, not over the off place.
        assertTrue(knobAt(activity.findViewById(R.id.if_nowifi_play)).contains("white_bt at ("));
        activity.findViewById(R.id.no_wifi_play_container).performClick();
        assertFalse(PreferenceUtils.getBoolean(activity, "IS_NO_WIFI_PLAY_NOTICE", true));
        assertEquals("禁用非wifi环境下播放提醒", ShadowToast.getTextOfLatestToast());
        assertFalse(knobAt(activity.findViewById(R.id.if_nowifi_play)).contains("white_bt at ("));
        // Downloads on mobile data, once allowed, are turned off by a tap on their row, and stay off.
        PreferenceUtils.putBoolean(activity, "IS_NO_WIFI_DOWNLOAD", true);
        SimpleBackActivity again = openPage(SettingFragment.class, null, null);
        again.findViewById(R.id.no_wifi_download_container).performClick();
        assertFalse(PreferenceUtils.getBoolean(activity, "IS_NO_WIFI_DOWNLOAD", true));

        activity.findViewById(R.id.notify_time_container).performClick();
        assertPage(activity, NotifyTimeSettingFragment.class);
        activity.findViewById(R.id.app_info).performClick();
        assertPage(activity, ZenronexAboutFragment.class);

        activity.findViewById(R.id.clear_cache).performClick();
        assertEquals("清除完毕", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInUserLogsOutAfterConfirming() throws Exception {
        ServiceController<CSManagerService> service = LiveSession.connect();
        startDownloads(10001);
        // Ada's sign-in brings her courses, IELTS (1001, paid) among them.
        LiveSession.signIn(10001, "secret1");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return AppConfig.chatIdentities.containsKey(1001L);
            }
        });
        SimpleBackActivity activity = openPage(SettingFragment.class, null, null);
        tap(activity.findViewById(R.id.exit_login));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The question stands on its own panel in the middle of the screen, not over the page's bar.
        View panel = (View) confirm.findViewById(R.id.tv_dialog_title).getParent();
        int[] at = new int[2];
        panel.getLocationOnScreen(at);
        assertTrue(panel.getBackground() != null && Math.abs(panel.getRootView().getHeight() - 2 * at[1] - panel.getHeight()) <= 1);
        tap(confirm.findViewById(R.id.tv_delete));

        assertFalse(confirm.isShowing());
        assertFalse(IkkApp.getInstance().isLoggedIn());
        // The download list was the user's: the next user's sign-in binds it anew, for him.
        assertFalse(CourseDownloadManager.getInstance().isInitialized());
        assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Signed out, her paid course shows its price again, not as bought.
        CourseDetailActivity.start(host(), 101, 1001);
        final CourseDetailActivity course = open(CourseDetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        final Button study = (Button) course.findViewById(R.id.course_bottombar_study);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return study.getText().length() > 0 || course.isBought();
            }
        });
        assertTrue(study.getText().toString(), study.getText().toString().startsWith("¥ 199.00"));
        closePages();
        LiveSession.close(service);
    }

    @Test
    public void checkUpdateDownloadsTheNewVersionAndInstallsIt() throws Exception {
        ClientUpdateInfo info = new ClientUpdateInfo();
        info.mStatus = "1";
        info.mVername = "9.9.9";
        info.mDownurl = "https://files.example/app/ikk-9.9.9.apk";
        ClientUpdater.offer(info);
        // FileProvider keeps its roots process-wide; each test has its own storage folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            final SimpleBackActivity activity = openPage(SettingFragment.class, null, null);
            tap(activity.findViewById(R.id.check_update));
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() instanceof AlertDialog;
                }
            });
            tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
            // The installer gets the file the download has just written, not a path beside it.
            final Intent[] installer = new Intent[1];
            await(new Callable<Boolean>() {
                public Boolean call() {
                    installer[0] = shadowOf(activity).getNextStartedActivity();
                    return installer[0] != null;
                }
            });
            assertEquals("android.intent.action.INSTALL_PACKAGE", installer[0].getAction());
            assertEquals("content://com.zenronex.ikk.fileprovider/external/Download/9.9.9.apk", installer[0].getData().toString());
        } finally {
            ClientUpdater.offer(null);
        }
    }

    /** What the switch draws: its track, then its knob, at the place its state gives. */
    private static String knobAt(View wiperSwitch) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(wiperSwitch.getWidth(), wiperSwitch.getHeight(), Bitmap.Config.ARGB_8888));
        wiperSwitch.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    private static void assertPage(SimpleBackActivity from, Class<?> page) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(SimpleBackActivity.class.getName(), next.getComponent().getClassName());
        SimpleBackActivity opened = open(SimpleBackActivity.class, next);
        assertEquals(page, opened.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }

    @Test
    public void nightDisturbIsStoredAndRegisteredWithThePushServer() throws Exception {
        SimpleBackActivity activity = openPage(NightDisturbSettingFragment.class, null, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nodiurbstate).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.diturbstate).getVisibility());

        activity.findViewById(R.id.ll_diturb).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.diturbstate).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.nodiurbstate).getVisibility());
        awaitToast("设置成功");
        assertTrue(PreferenceUtils.getBoolean(activity, "IFDISTURB", false));
        assertEquals("1", WebApiServer.store().pushSettings(0).getString("disturb"));
        assertEquals("600", WebApiServer.store().pushSettings(0).getString("time"));
    }

    @Test
    public void notifyTimeIsStoredAndSentWithTheDisturbFlag() throws Exception {
        SimpleBackActivity activity = openPage(NotifyTimeSettingFragment.class, null, null);
        // Ten minutes is the default choice.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_icon_time0).getVisibility());

        activity.findViewById(R.id.rl_select_time2).performClick();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_icon_time2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_icon_time0).getVisibility());
        assertEquals(3600, PreferenceUtils.getInt(activity, "NOTICETIME", 0));
        awaitToast("设置成功");
        assertEquals("3600", WebApiServer.store().pushSettings(0).getString("time"));
        assertEquals("0", WebApiServer.store().pushSettings(0).getString("disturb"));
    }
}
