package com.zenronex.ikk.activity.school;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.awaitRows;
import static com.zenronex.ikk.CatalogueTestSupport.closeScreens;
import static com.zenronex.ikk.CatalogueTestSupport.fresh;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static com.zenronex.ikk.CatalogueTestSupport.open;
import static com.zenronex.ikk.CatalogueTestSupport.spanningRow;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.DetailContainerActivity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.course.CourseDetailActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;
import server.WebApiServer;

/** A school's page: its name and intro tab with its teachers' list, adding it to the user's collects, and its courses tab, opened from the tab strip. */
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

    /** The list of the school's courses tab. */
    private static RecyclerView courses(SchoolDetailActivity school) {
        for (Fragment pager : school.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : pager.getChildFragmentManager().getFragments()) {
                if (tab instanceof SchoolCourseListFragment && tab.getView() != null) {
                    return (RecyclerView) tab.getView().findViewById(R.id.recycleView);
                }
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void introCollectAndCourses() throws Exception {
        RuntimeEnvironment.setQualifiers("w320dp-h470dp");
        login(10002); // has not collected school 101
        WebApiServer.store().school(101).getJSONArray("teachers").addAll(Arrays.asList(20003, 20004)); // four: the intro's 更多 lists them
        Field byId = Store.class.getDeclaredField("teachers"); // a long brief for the first one
        byId.setAccessible(true);
        ((Map<Long, JSONObject>) byId.get(WebApiServer.store())).get(20001L).put("brief", StringUtils.repeat("Ten years of exam classes. ", 40));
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

        // Back and share show their icons beside the collect button.
        assertNotNull(((ImageView) school.findViewById(R.id.school_back)).getDrawable());
        assertNotNull(((ImageView) school.findViewById(R.id.school_share)).getDrawable());

        // The intro's 更多 lists the school's teachers; each row spans the list.
        tap(school.findViewById(R.id.rl_teachers_more));
        Activity teachers = open(DetailContainerActivity.class, shadowOf(school).getNextStartedActivity());
        View first = spanningRow(awaitRows(teachers, 4).getChildAt(0));
        // A long brief shows whole under its fold button's arrow; a tap folds it to three lines.
        TextView brief = (TextView) first.findViewById(R.id.tv_teacher_intro);
        assertTrue(brief.getMaxLines() > 3);
        assertNotNull(first.findViewById(R.id.bt_collapse_icon).getBackground());
        tap(first.findViewById(R.id.bt_collapse));
        assertEquals(3, brief.getMaxLines());
        closeScreens();

        tap(collect);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shows(collect, R.drawable.school_has_collected);
            }
        });
        // the caller learns of the change even when back finishes the page before its pause
        assertEquals(Activity.RESULT_OK, shadowOf(school).getResultCode());
        tap(collect);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shows(collect, R.drawable.school_not_collect);
            }
        });

        // The tab strip switches pages; the courses tab's title then counts the courses.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) school.findViewById(R.id.sliding_tabs)).getChildAt(0);
        tap(tabs.getChildAt(1));
        ViewPager pager = (ViewPager) school.findViewById(R.id.main_tab_pager);
        assertEquals(1, pager.getCurrentItem());
        await(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = courses(school);
                return list != null && list.getAdapter() != null && ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount() == 2
                        && list.getChildCount() > 1;
            }
        });
        // The pager slides only as frames are drawn.
        while (pager.getScrollX() < pager.getWidth()) {
            pager.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertEquals("课程(2)", ((TextView) tabs.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        // Each course row spans the list, so a tap anywhere on it opens the course.
        assertEquals(courses(school).getWidth(), courses(school).getChildAt(1).getWidth());
        tap(courses(school).getChildAt(1)); // 0 is the header
        Intent course = shadowOf(school).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(101L, course.getLongExtra("BUNDLE_KEY_SID", 0));
    }
}
