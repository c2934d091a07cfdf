package com.zenronex.ikk.activity.collect;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.zenronex.ikk.CatalogueTestSupport;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.bean.Course;

import java.util.concurrent.Callable;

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
        Activity collects = openNext(SimpleBackActivity.class);
        final RecyclerView list = (RecyclerView) collects.findViewById(R.id.recycleView);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount() == 1;
            }
        });
        Course course = (Course) ((BaseRecyclerAdapter<?>) list.getAdapter()).getData().get(0);
        assertEquals(1002, course.getCourseid());
    }
}
