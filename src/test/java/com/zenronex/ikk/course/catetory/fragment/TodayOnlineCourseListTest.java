package com.zenronex.ikk.course.catetory.fragment;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.fresh;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zenretec.capsule.base.BlankActivity;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.bean.Course;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Today's live courses: the courses with a live class today; a tap opens the course's page. */
@RunWith(RobolectricTestRunner.class)
public class TodayOnlineCourseListTest {

    @Before
    public void freshData() {
        fresh();
    }

    @Test
    public void todaysLiveCourseOpens() throws Exception {
        BlankActivity.start(RuntimeEnvironment.getApplication(), TodayOnlineCourseList.class, null, null);
        Activity today = openNext(BlankActivity.class);
        final RecyclerView list = (RecyclerView) today.findViewById(R.id.recycleView);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount() > 0
                        && list.getChildCount() > 0;
            }
        });
        Course first = (Course) ((BaseRecyclerAdapter<?>) list.getAdapter()).getData().get(0);
        assertEquals(1001, first.getCourseid()); // its essay clinic is on air

        list.getChildAt(0).performClick();
        Intent page = shadowOf(today).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1001L, page.getLongExtra("BUNDLE_KEY_COURSEID", 0));
    }
}
