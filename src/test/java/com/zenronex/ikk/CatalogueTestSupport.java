package com.zenronex.ikk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zenronex.ikk.bean.PlayRecord;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.WebApiServer;

/** Runs the catalogue screens as the app opens them, against the web API stand-in. */
public class CatalogueTestSupport {

    /**
     * The stand-in's data as seeded, and no course rights left from another test's session: the
     * live service's course list (AppConfig statics) lives as long as the process.
     */
    public static void fresh() {
        WebApiServer.start();
        WebApiServer.reset();
        AppConfig.chatIdentities.clear();
        AppConfig.pendingUserIds.clear();
    }

    /** An open screen to start others from, as the app does. */
    public static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until done holds (network replies arrive on other threads). */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** Opens the activity the app last asked the system to start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext(Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return (T) Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** What the app's sign-in flow hands IkkApp once the account server accepts the user. */
    public static void login(long uid) {
        PlayRecord record = new PlayRecord();
        record.setId(uid);
        IkkApp.getInstance().onLogin(record);
    }
}
