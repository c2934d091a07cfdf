package com.zenronex.ikk.course.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.course.catetory.CategoryBeanUI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.WebApiServer;

/** The category filter of the classify results: three columns filled from the web API. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPopWindowTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    private static void await(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() < count); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(count, list.getAdapter() == null ? 0 : list.getAdapter().getCount());
    }

    @Test
    public void pickingThreeLevelsReportsTheDeepestCategory() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final CategoryBeanUI[] picked = new CategoryBeanUI[1];
        CategoryPopWindow window = new CategoryPopWindow(activity, null, new CategoryPopWindow.CategorySelectListener() {
            @Override
            public void onCategorySelected(CategoryBeanUI beanUI) {
                picked[0] = beanUI;
            }
        });
        ListView first = (ListView) window.getContentView().findViewById(R.id.first_lever_listview);
        ListView second = (ListView) window.getContentView().findViewById(R.id.second_lever_listview);
        ListView third = (ListView) window.getContentView().findViewById(R.id.third_lever_listview);
        await(first, 3);

        first.performItemClick(null, 0, 0);
        await(second, 1);
        second.performItemClick(null, 0, 0);
        await(third, 2);
        third.performItemClick(null, 0, 0);

        assertEquals("1", picked[0].getFirstID());
        assertEquals("11", picked[0].getSecondID());
        assertEquals("111", picked[0].getCurrentID());
        assertEquals("IELTS", picked[0].getCurrentName());
    }
}
