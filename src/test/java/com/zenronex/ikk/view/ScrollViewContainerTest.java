package com.zenronex.ikk.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The course page's two pages (summary, then details): pulling up past the end of the first shows the second, and back. */
@RunWith(RobolectricTestRunner.class)
public class ScrollViewContainerTest {

    private static void drag(View view, float from, float to) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, to, 0));
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void pullingUpShowsTheDetailsAndPullingDownTheSummary() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollViewContainer container = new ScrollViewContainer(activity);
        container.mBottomKeyboardHeight = 100;
        ScrollView summary = new ScrollView(activity);
        summary.addView(new TextView(activity));
        View details = new View(activity);
        container.addView(summary, new ViewGroup.LayoutParams(-1, -1));
        container.addView(details, new ViewGroup.LayoutParams(-1, -1));
        drag(container, 400, 400);
        assertEquals(0, summary.getTop());
        assertEquals(700, summary.getHeight());
        assertEquals(700, details.getTop());

        // a short pull springs back
        drag(container, 400, 340);
        assertEquals(0, summary.getTop());
        drag(container, 600, 200);
        assertEquals(0, details.getTop());
        assertEquals(-700, summary.getTop());
        // pulling up on the last page stays there
        drag(container, 600, 200);
        assertEquals(0, details.getTop());

        drag(container, 200, 600);
        assertEquals(0, summary.getTop());
    }
}
