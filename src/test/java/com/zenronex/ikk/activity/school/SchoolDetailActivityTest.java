package com.zenronex.ikk.activity.school;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.fresh;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.ikk.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A school's page: its name and intro tab, and adding it to the user's collects. */
@RunWith(RobolectricTestRunner.class)
public class SchoolDetailActivityTest {

    @Before
    public void freshData() {
        fresh();
    }

    /** Whether the button shows the given image (one resource, one shared drawable state). */
    private static boolean shows(ImageView view, int drawable) {
        return view.getDrawable() != null && view.getDrawable().getConstantState()
                == view.getResources().getDrawable(drawable, null).getConstantState();
    }

    @Test
    public void introShowsAndCollectToggles() throws Exception {
        login(10002); // has not collected school 101
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolDetailActivity.class)
                .putExtra("BUNDLE_KEY_SID", 101L);
        final SchoolDetailActivity school = Robolectric.buildActivity(SchoolDetailActivity.class, intent).setup().get();
        final ImageView collect = (ImageView) school.findViewById(R.id.school_collect);
        await(new Callable<Boolean>() {
            public Boolean call() {
                TextView notice = (TextView) school.findViewById(R.id.tv_schol_notice);
                return notice != null && notice.getText().length() > 0 && shows(collect, R.drawable.school_not_collect);
            }
        });
        assertEquals("North Star Academy", ((TextView) school.findViewById(R.id.tv_school_name)).getText().toString());

        collect.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shows(collect, R.drawable.school_has_collected);
            }
        });
    }
}
