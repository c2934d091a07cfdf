package com.zenronex.ikk.course.catetory.fragment;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.fresh;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.GridView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Picking the tags one wants to learn: nothing picked is refused; picked tags are sent and the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class IndiTagFragmentTest {

    @Before
    public void freshData() {
        fresh();
    }

    @Test
    public void pickedTagsAreSent() throws Exception {
        login(10002);
        SimpleBackActivity.start(RuntimeEnvironment.getApplication(), null, null, IndiTagFragment.class);
        final Activity tags = openNext(SimpleBackActivity.class);
        // 提交 before the tags have come prompts as well.
        tags.findViewById(R.id.indi_set_tags_to_server).performClick();
        assertEquals("请选择您想学的知识标签", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        final GridView grid = (GridView) tags.findViewById(R.id.indi_fm_grid_view);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter() != null && grid.getAdapter().getCount() > 1 && grid.getChildCount() > 1;
            }
        });

        tags.findViewById(R.id.indi_set_tags_to_server).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请选择您想学的知识标签", ShadowToast.getTextOfLatestToast());
        assertFalse(tags.isFinishing());

        ((CheckBox) grid.getChildAt(0).findViewById(R.id.indi_item_tag_name)).setChecked(true);
        ((CheckBox) grid.getChildAt(1).findViewById(R.id.indi_item_tag_name)).setChecked(true);
        tags.findViewById(R.id.indi_set_tags_to_server).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return tags.isFinishing();
            }
        });
    }
}
