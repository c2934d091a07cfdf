package com.zenronex.ikk.view.empty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenronex.ikk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pages' placeholder: loading, error (tap retries), no data, signed out (button signs in), hidden. */
@RunWith(RobolectricTestRunner.class)
public class EmptyLayoutTest {

    @Test
    public void statesAsThePagesSetThem() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final EmptyLayout empty = new EmptyLayout(activity);
        activity.setContentView(empty);
        final int[] taps = new int[2];
        empty.setOnLayoutClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                taps[0]++;
            }
        });
        empty.setOnLoginClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                taps[1]++;
            }
        });
        View container = empty.findViewById(R.id.empty_layout_container);

        empty.setErrorType(EmptyLayout.NETWORK_LOADING);
        assertTrue(empty.isLoading());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.animProgress).getVisibility());
        empty.performClick();
        assertEquals(0, taps[0]);

        empty.setErrorType(EmptyLayout.NETWORK_ERROR);
        assertTrue(empty.isLoadError());
        assertEquals("网络错误，点击重试", empty.getMessage());
        assertEquals(View.GONE, empty.findViewById(R.id.animProgress).getVisibility());
        empty.performClick();
        assertEquals(1, taps[0]);
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) container.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT]);

        empty.setNoDataContent("还没有笔记");
        empty.setErrorType(EmptyLayout.NODATA);
        assertEquals("还没有笔记", empty.getMessage());
        assertEquals(0, ((RelativeLayout.LayoutParams) container.getLayoutParams()).getRules()[RelativeLayout.CENTER_IN_PARENT]);
        empty.performClick();
        assertEquals(1, taps[0]);

        empty.setErrorType(EmptyLayout.UNLOGIN);
        assertEquals(activity.getString(R.string.error_view_unlogin), empty.getMessage());
        empty.findViewById(R.id.bt_action_error_layout).performClick();
        assertEquals(1, taps[1]);

        empty.setErrorType(EmptyLayout.HIDE_LAYOUT);
        assertEquals(View.GONE, empty.getVisibility());
        empty.setErrorType(EmptyLayout.NETWORK_ERROR);
        assertEquals(View.VISIBLE, empty.getVisibility());
        empty.setVisibility(View.GONE);
        assertEquals(EmptyLayout.HIDE_LAYOUT, empty.getErrorState());

        // A list left empty with its own text fails to reload: a tap on the message retries.
        empty.setCustomText("没有收藏的课程");
        empty.setErrorType(EmptyLayout.CUSTOM_TEXT);
        empty.setErrorType(EmptyLayout.NETWORK_ERROR);
        empty.findViewById(R.id.tv_error_layout).performClick();
        assertEquals(2, taps[0]);
    }
}
