package com.zenronex.ikk.activity.collect;

import static com.zenronex.ikk.CatalogueTestSupport.awaitRows;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenronex.ikk.CatalogueTestSupport;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.bean.Course;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My collects: the courses the signed-in user collected, and uncollecting one by edit, select, delete and confirm. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectViewPagerFragmentTest {

    @Before
    public void freshData() {
        CatalogueTestSupport.fresh();
    }

    /** The shown view with the id (each page nests its own hidden bottom bar). */
    private static View shown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void listsAndUncollectsCourses() throws Exception {
        RuntimeEnvironment.setQualifiers("w320dp-h470dp");
        login(10001); // collected course 1002
        SimpleBackActivity.start(RuntimeEnvironment.getApplication(), null, null, MyCollectViewPagerFragment.class);
        Activity page = openNext(SimpleBackActivity.class);
        RecyclerView list = awaitRows(page, 1);
        Course course = (Course) ((BaseRecyclerAdapter<?>) list.getAdapter()).getData().get(0);
        assertEquals(1002, course.getCourseid());
        // The row spans the list, so a tap anywhere on it reaches it.
        assertEquals(list.getWidth(), list.getChildAt(list.getChildCount() - 1).getWidth());

        tap(page.findViewById(R.id.toolbar_custom_right_right_btn)); // 编辑
        // A tap on the row's check box selects the course for the delete button.
        tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.select_course_cb));
        tap(shown(page.getWindow().getDecorView(), R.id.editable_handle_select));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        awaitRows(page, 0);
    }
}
