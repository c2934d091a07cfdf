package com.zenronex.ikk.activity.collect;

import static com.zenronex.ikk.CatalogueTestSupport.awaitRows;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.zenronex.ikk.CatalogueTestSupport;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.bean.Course;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My collects: the courses the signed-in user collected. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectViewPagerFragmentTest {

    @Before
    public void freshData() {
        CatalogueTestSupport.fresh();
    }

    @Test
    public void listsCollectedCourses() throws Exception {
        login(10001); // collected course 1002
        SimpleBackActivity.start(RuntimeEnvironment.getApplication(), null, null, MyCollectViewPagerFragment.class);
        RecyclerView list = awaitRows(openNext(SimpleBackActivity.class), 1);
        Course course = (Course) ((BaseRecyclerAdapter<?>) list.getAdapter()).getData().get(0);
        assertEquals(1002, course.getCourseid());
    }
}
