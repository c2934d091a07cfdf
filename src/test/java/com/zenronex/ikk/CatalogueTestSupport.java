package com.zenronex.ikk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.bean.PlayRecord;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.WebApiServer;

/**
 * Runs the app's screens as the app opens them, against the web API stand-in, and waits on the
 * main looper for what arrives on other threads; the other tests' supports share these.
 */
public class CatalogueTestSupport {

    private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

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

    /** Runs the main looper until done holds (network replies arrive on other threads), 30 s at most. */
    public static void await(Callable<Boolean> done) throws Exception {
        await(0, done);
    }

    /** The same, moving the looper's clock on by step ms a round, for the screens' own delays. */
    public static void await(long step, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (step > 0) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
            } else {
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(20);
        }
    }

    /**
     * Brings the view into sight (a list scrolls to it), taps its middle as a finger does and runs the click,
     * which a list makes once its row has shown as pressed.
     */
    public static void tap(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tapAt(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** Runs the main looper, moving its clock on, until the latest toast says the text. */
    public static void awaitToast(final String text) throws Exception {
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** A finger's tap at the point (x, y) of the window whose root is given, as tap(View) gives one at a view's middle. */
    public static void tapAt(View root, float x, float y) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
    }

    /** Waits until the screen's list (R.id.recycleView) holds the rows, and returns it. */
    public static RecyclerView awaitRows(Activity screen, final int rows) throws Exception {
        final RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycleView);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount() == rows;
            }
        });
        return list;
    }

    /** The list row that holds the view, after checking that each row spans the list, so a tap anywhere on one reaches it. */
    public static View spanningRow(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        RecyclerView list = (RecyclerView) view.getParent();
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(list.getWidth(), list.getChildAt(i).getWidth());
        }
        return view;
    }

    /** Opens the activity the app last asked the system to start. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext(Class<T> screen) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        return (T) Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens a page in SimpleBackActivity as SimpleBackActivity.start does; closeScreens closes it. */
    public static SimpleBackActivity openPage(Class<? extends Fragment> page, Bundle args, String title) {
        SimpleBackActivity.start(RuntimeEnvironment.getApplication(), args, title, page);
        return open(SimpleBackActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens the screen for the intent and runs the main looper; closeScreens closes it. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Closes the screens that open opened, in the test's @After: their pages listen on the app-wide
     * connection and event bus until they are destroyed.
     */
    public static void closeScreens() {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
    }

    /** What the app's sign-in flow hands IkkApp once the account server accepts the user. */
    public static void login(long uid) {
        PlayRecord record = new PlayRecord();
        record.setId(uid);
        IkkApp.getInstance().onLogin(record);
    }
}
