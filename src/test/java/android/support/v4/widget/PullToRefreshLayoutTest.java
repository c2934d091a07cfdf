package android.support.v4.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenronex.ikk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Pulling the content down past the head starts a refresh; a short pull, or a pull while refresh
 * is not allowed, does not.
 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

    private int refreshes;

    private pullToRefreshLayout layout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pullToRefreshLayout layout = new pullToRefreshLayout(activity);
        layout.addView(new View(activity));
        layout.setOnRefreshListener(new pullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });
        activity.setContentView(layout);
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        return layout;
    }

    private static void pull(pullToRefreshLayout layout, float distance) {
        long t = SystemClock.uptimeMillis();
        MotionEvent[] events = {
                MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0),
                MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 100 + distance / 2, 0),
                MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100 + distance, 0),
                MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100 + distance, 0)};
        for (MotionEvent e : events) {
            layout.dispatchTouchEvent(e);
        }
    }

    @Test
    public void pullingPastTheHeadRefreshesOnce() {
        pullToRefreshLayout layout = layout();
        layout.setRefreshText("下拉", "松开", "刷新中");
        pull(layout, 20);
        assertEquals(0, refreshes);
        assertFalse(layout.isRefreshing());

        pull(layout, 600);
        assertEquals(1, refreshes);
        assertTrue(layout.isRefreshing());
        assertEquals("刷新中", ((TextView) layout.findViewById(R.id.pull_to_refresh)).getText().toString());

        layout.setRefreshing(false);
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void noRefreshWhileNotAllowed() {
        pullToRefreshLayout layout = layout();
        layout.setAllowRefresh(false);
        pull(layout, 600);
        assertEquals(0, refreshes);
        assertFalse(layout.isRefreshing());
    }
}
