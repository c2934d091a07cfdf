package com.zenronex.ikk.activity.course;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.awaitRows;
import static com.zenronex.ikk.CatalogueTestSupport.closeScreens;
import static com.zenronex.ikk.CatalogueTestSupport.fresh;
import static com.zenronex.ikk.CatalogueTestSupport.host;
import static com.zenronex.ikk.CatalogueTestSupport.open;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.net.NetCommand;
import com.zenronex.ikk.net.bus.CSManagerService;
import com.zenronex.ikk.net.message.CourseInfo;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** My courses: the courses the live service lists after sign-in; a tap opens the course's page; a course joined shows at once; one given up by edit leaves it. */
@RunWith(RobolectricTestRunner.class)
public class MyCourseFragmentTest {

    private ServiceController<CSManagerService> service;

    @Before
    public void signIn() throws Exception {
        fresh();
        service = LiveSession.connect();
        LiveSession.signIn(10001, "secret1"); // enrolled in 1001, 1003 and 1006, whose validity has ended
    }

    @After
    public void close() {
        closeScreens();
        LiveSession.close(service);
    }

    @Test
    public void enrolledCoursesListedAndOpened() throws Exception {
        SimpleBackActivity.start(RuntimeEnvironment.getApplication(), null, null, MyCourseFragment.class);
        Activity mine = openNext(SimpleBackActivity.class);
        RecyclerView list = awaitRows(mine, 3);
        assertEquals(list.getWidth(), list.getChildAt(1).getWidth()); // a course row spans the list, so a tap anywhere on it acts
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth()); // so does the header with its 我的课程
        List<?> courses = ((BaseRecyclerAdapter<?>) list.getAdapter()).getData();
        for (int i = 0; i < courses.size(); i++) {
            boolean expired = ((CourseInfo) courses.get(i)).getCourseId() == 1006;
            assertEquals(expired, list.getChildAt(i + 1).findViewById(R.id.sub_course_expired).getVisibility() == View.VISIBLE);
        }
        list.getChildAt(1).performClick(); // row 0 is the header
        CourseInfo first = (CourseInfo) ((BaseRecyclerAdapter<?>) list.getAdapter()).getData().get(0);
        Intent page = shadowOf(mine).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(first.getCourseId(), page.getLongExtra("BUNDLE_KEY_COURSEID", 0));

        // Joining free course 1005 on its page: the live server's notice updates the page and the list at once.
        CourseDetailActivity.start(host(), 103, 1005);
        final CourseDetailActivity free = open(CourseDetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        final Button join = (Button) free.findViewById(R.id.course_bottombar_study);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return join.getText().toString().equals("免费参与");
            }
        });
        join.performClick();
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return free.isBought() && free.findViewById(R.id.course_bottombar_container).getVisibility() == View.GONE;
            }
        });
        awaitRows(mine, 4);

        // 编辑, a course chosen, 删除 and 放弃学习: it leaves the list, and so does edit mode (title 编辑, no bottom bar).
        TextView edit = (TextView) mine.findViewById(R.id.toolbar_custom_right_right_btn);
        tap(edit);
        mine.onBackPressed(); // back leaves edit mode whole too
        assertEquals(mine.getString(R.string.edit), edit.getText().toString());
        assertFalse(mine.findViewById(R.id.editable_handle_select).isShown());
        tap(edit);
        final long givenUp = ((CourseInfo) ((BaseRecyclerAdapter<?>) list.getAdapter()).getData().get(0)).getCourseId();
        tap(list.getChildAt(1));
        tap(mine.findViewById(R.id.editable_handle_select));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        awaitRows(mine, 3);
        assertEquals(mine.getString(R.string.edit), edit.getText().toString());
        assertFalse(mine.findViewById(R.id.editable_handle_select).isShown());

        // The live server keeps it given up: the course list it sends at the next sign-in has it under 已删除课程 (status 2).
        AppConfig.chatIdentities.clear();
        NetCommand.getInstance().sendAckA();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return AppConfig.chatIdentities.containsKey(givenUp);
            }
        });
        assertEquals(2, AppConfig.chatIdentities.get(givenUp).getStudyStatus());
    }
}
