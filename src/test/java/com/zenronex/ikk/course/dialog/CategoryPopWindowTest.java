package com.zenronex.ikk.course.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.evrira.doyao.skeleton.bean.category.SuperCategoryBean;
import com.zenronex.ikk.CatalogueTestSupport;
import com.zenronex.ikk.R;
import com.zenronex.ikk.course.catetory.CategoryBeanUI;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The category filter of the classify results: three columns filled from the web API. */
@RunWith(RobolectricTestRunner.class)
public class CategoryPopWindowTest {

    @Before
    public void freshData() {
        CatalogueTestSupport.fresh();
    }

    private static void await(final ListView list, final int count) throws Exception {
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
    }

    /** A tap on a row: the window reads the row's view. */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void pickingThreeLevelsReportsTheDeepestCategory() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final CategoryBeanUI[] picked = new CategoryBeanUI[1];
        // The results of "IT" open the window with that first level chosen.
        CategoryPopWindow window = new CategoryPopWindow(activity, new CategoryBeanUI("2", null, null, "IT"),
                new CategoryPopWindow.CategorySelectListener() {
            @Override
            public void onCategorySelected(CategoryBeanUI beanUI) {
                picked[0] = beanUI;
            }
        });
        ListView first = (ListView) window.getContentView().findViewById(R.id.first_lever_listview);
        final ListView second = (ListView) window.getContentView().findViewById(R.id.second_lever_listview);
        ListView third = (ListView) window.getContentView().findViewById(R.id.third_lever_listview);
        await(first, 3);
        await(second, 1);
        assertEquals("Programming", ((SuperCategoryBean) second.getAdapter().getItem(0)).name);
        // With only the first level chosen, the second column's 全部 stands out as the choice.
        assertNotEquals(((TextView) window.getContentView().findViewById(R.id.item_title_first)).getCurrentTextColor(),
                ((TextView) window.getContentView().findViewById(R.id.item_title_second)).getCurrentTextColor());

        click(first, 0); // Languages
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return "English".equals(((SuperCategoryBean) second.getAdapter().getItem(0)).name);
            }
        });
        click(second, 0);
        await(third, 2);
        click(third, 0);

        assertEquals("1", picked[0].getFirstID());
        assertEquals("11", picked[0].getSecondID());
        assertEquals("111", picked[0].getCurrentID());
        assertEquals("IELTS", picked[0].getCurrentName());
        // The chosen second level tapped again keeps the third.
        click(second, 0);
        assertEquals("111", picked[0].getCurrentID());

        // Each column is headed 全部; the first one takes the filter off.
        window.showAsDropDown(activity.getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        TextView all = (TextView) window.getContentView().findViewById(R.id.item_title_first);
        assertEquals("全部", all.getText().toString());
        CatalogueTestSupport.tap(all);
        assertNull(picked[0].getFirstID());
        assertEquals("全部", picked[0].getCurrentName());
    }
}
