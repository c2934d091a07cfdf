package com.zenronex.ikk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenronex.ikk.activity.GuideActivity;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.activity.SplashActivity;
import com.zenronex.ikk.api.ApiSigner;
import com.zenronex.ikk.download.CacheManager;
import com.zenronex.ikk.utils.Md5Util;
import com.zenronex.ikk.utils.prefs.PreferenceUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: the manifest's Application, then its launcher activity, as Android runs them. A first
 * run goes splash (privacy notice) -> guide -> main screen; each screen's text is printed. The next
 * start shows the operational splash. A new version shows the guide again; refusing the notice
 * twice closes the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startWebApi() {
        server.WebApiServer.start();
    }

    /** Lets the app's network answers (background threads) come back to the main thread. */
    private static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Test
    public void startsFromTheLauncherToTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof IkkApp);
        // Each screen the manifest declares is built.
        for (ActivityInfo declared : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            Class.forName(declared.name);
        }

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");

        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        print("splash", splash.getWindow().getDecorView());
        print("splash dialog", notice.getWindow().getDecorView());
        // Frames wait for the clock, so the splash's 200 ms fade can't end (and close the splash,
        // dropping the reply) while the main looper idles for the reply.
        ShadowChoreographer.setPaused(true);
        notice.findViewById(R.id.tv_tip_agree).performClick();
        // The operational splash list that this start fetches is what the next start reads.
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return CacheManager.getString("splash_option_current_key", false) != null;
            }
        });
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // It is kept 7 days: its cache file begins with the time it expires.
        DataInputStream kept = new DataInputStream(new FileInputStream(new File(Environment.getExternalStorageDirectory(),
                "zenronex/.cache/" + Md5Util.md5Hex("splash_option_current_key"))));
        assertTrue(kept.readLong() > System.currentTimeMillis() + 6 * DateUtils.DAY_IN_MILLIS);
        kept.close();

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        print("guide", guide.getWindow().getDecorView());
        android.support.v4.view.ViewPager pager = guide.findViewById(R.id.vp_guide);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View start = findVisible(guide.getWindow().getDecorView(), R.id.start_app);
        start.performClick();

        next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MainActivity_v2.class.getName(), next.getComponent().getClassName());
        // Robolectric hands a bound service's binder only to what is registered for it.
        com.zenretec.capsule.CapsuleTestSupport.bindServices();
        Activity main = Robolectric.buildActivity(MainActivity_v2.class, next).setup().get();
        settle(3000);
        print("main", main.getWindow().getDecorView());
        assertTrue(main.findViewById(R.id.main_tab_home).isSelected());

        // The next start shows the operational splash that the first one fetched, inside its time window.
        Activity again = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.option_splash_start_app).getVisibility());
    }

    @Test
    public void aNewVersionLeadsThroughTheGuideAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // The version before this one went past the notice and the guide.
        PreferenceUtils.putBoolean(app, "IS_SHOW_GUIDE", false);
        PreferenceUtils.putInt(app, "VERSION_CODE", version - 1);
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE");

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(version, PreferenceUtils.getInt(app, "VERSION_CODE", 0));
        // The web API's requests carry the same version.
        assertEquals(version, ApiSigner.addAppParams(null).get("vscode"));
        // The launcher is asked for the app's shortcut.
        boolean shortcut = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction());
        }
        assertTrue(shortcut);
    }

    /** Refusing the notice brings the start dialog; its button shows the notice again, and a second refusal exits. */
    @Test
    public void secondRefusalOfTheNoticeCloses() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog notice = ShadowDialog.getLatestDialog();
        // Each notice lies on its own panel, not printed over the splash.
        assertTrue(((ViewGroup) notice.findViewById(android.R.id.content)).getChildAt(0).getBackground() != null);
        CatalogueTestSupport.tap(notice.findViewById(R.id.tv_tip_disagree));
        assertFalse(splash.isFinishing());
        Dialog start = ShadowDialog.getLatestDialog();
        assertTrue(((ViewGroup) start.findViewById(android.R.id.content)).getChildAt(0).getBackground() != null);
        CatalogueTestSupport.tap(start.findViewById(R.id.tv_tip_get));
        assertTrue(notice.isShowing());
        assertEquals("退出", ((TextView) notice.findViewById(R.id.tv_tip_disagree)).getText().toString());
        CatalogueTestSupport.tap(notice.findViewById(R.id.tv_tip_disagree));
        assertTrue(splash.isFinishing());
    }

    private static View findVisible(View view, int id) {
        if (view.getId() == id && view.getVisibility() == View.VISIBLE) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findVisible(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void print(String screen, View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        System.out.println("[" + screen + "]" + out);
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
