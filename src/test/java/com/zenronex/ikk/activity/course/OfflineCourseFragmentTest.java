package com.zenronex.ikk.activity.course;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.fresh;
import static com.zenronex.ikk.CatalogueTestSupport.host;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A class held in a studio: tapped in the course's contents, it opens with its place. */
@RunWith(RobolectricTestRunner.class)
public class OfflineCourseFragmentTest {

    @Before
    public void freshData() {
        fresh();
    }

    @Test
    public void studioClassShowsItsPlace() throws Exception {
        login(10002);
        CourseDetailActivity.start(host(), 103, 1005); // free; its first class is in a studio
        final CourseDetailActivity page = openNext(CourseDetailActivity.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                ListView classes = (ListView) page.findViewById(R.id.courese_list_lv);
                return classes != null && classes.getAdapter() != null
                        && ((HeaderViewListAdapter) classes.getAdapter()).getWrappedAdapter().getCount() == 2;
            }
        });
        ListView classes = (ListView) page.findViewById(R.id.courese_list_lv);
        ((HeaderViewListAdapter) classes.getAdapter()).getWrappedAdapter().getView(0, null, classes)
                .findViewById(R.id.course_content_rl).performClick();

        Activity studio = openNext(SimpleBackActivity.class);
        assertEquals("Skies and water", ((TextView) studio.findViewById(R.id.tv_offline_course_name)).getText().toString());
        String time = ((TextView) studio.findViewById(R.id.tv_offline_time)).getText().toString();
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d-\\d\\d:\\d\\d"));
        ViewGroup places = (ViewGroup) studio.findViewById(R.id.ll_location_containner);
        assertEquals(1, places.getChildCount());
        assertTrue(((TextView) places.getChildAt(0).findViewById(R.id.tv_offline_location)).getText().toString().contains("12 Garden Road"));
        // The place stands beside its icon, not below it.
        assertEquals(places.getChildAt(0).findViewById(R.id.tv_location_icon).getTop(),
                places.getChildAt(0).findViewById(R.id.tv_offline_location).getTop());
    }
}
