package com.zenronex.ikk.activity.answer;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.fresh;
import static com.zenronex.ikk.CatalogueTestSupport.host;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.DetailContainerActivity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.activity.course.CourseDetailActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A course's questions: from the page's after-class tab to the course's Q&A, and asking one (at least 3 characters). */
@RunWith(RobolectricTestRunner.class)
public class CourseAQAskTest {

    @Before
    public void freshData() {
        fresh();
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? -1 : ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount();
    }

    @Test
    public void enrolledUserAsksAQuestion() throws Exception {
        login(10001); // enrolled in 1001
        CourseDetailActivity.start(host(), 101, 1001);
        final CourseDetailActivity page = openNext(CourseDetailActivity.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.main_tab_pager) != null;
            }
        });
        ((ViewPager) page.findViewById(R.id.main_tab_pager)).setCurrentItem(2, false); // after class
        await(new Callable<Boolean>() {
            public Boolean call() {
                View qa = page.findViewById(R.id.course_qa_rl);
                return qa != null && qa.isShown();
            }
        });
        tap(page.findViewById(R.id.course_qa_rl));

        final Activity questions = openNext(DetailContainerActivity.class);
        final RecyclerView list = (RecyclerView) questions.findViewById(R.id.recycleView);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) > 0;
            }
        });
        final int before = rows(list);
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth()); // a question's row spans the list
        tap(questions.findViewById(R.id.course_vote_tip_tv));

        Dialog ask = ShadowDialog.getLatestDialog();
        EditText input = (EditText) ask.findViewById(R.id.et_ask_a_question);
        input.setText("  ab  ");
        tap(ask.findViewById(R.id.ask_question_tv));
        assertEquals("至少输入3个字哦!", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());

        input.setText("Is a plan worth the time?");
        tap(ask.findViewById(R.id.ask_question_tv));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "提交成功".equals(ShadowToast.getTextOfLatestToast()) && rows(list) == before + 1;
            }
        });
        assertFalse(ask.isShowing());
    }
}
