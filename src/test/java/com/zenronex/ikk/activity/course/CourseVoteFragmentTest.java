package com.zenronex.ikk.activity.course;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.fresh;
import static com.zenronex.ikk.CatalogueTestSupport.host;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.DetailContainerActivity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.view.empty.EmptyLayout;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A course's votes: from the detail tab to the votes; a student votes once, others are sent to enrol. */
@RunWith(RobolectricTestRunner.class)
public class CourseVoteFragmentTest {

    @Before
    public void freshData() {
        fresh();
    }

    private static int rows(RecyclerView list) {
        return list.getAdapter() == null ? -1 : ((BaseRecyclerAdapter<?>) list.getAdapter()).getDataCount();
    }

    /** Waits for the votes' answer: no votes yet (the page's "no data" state). */
    private static void awaitNoVotes(final Activity votes) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                int state = ((EmptyLayout) votes.findViewById(R.id.error_layout)).getErrorState();
                return state == 3 || state == 5;
            }
        });
    }

    /** The course's votes, opened from the row on its page's detail tab. */
    private static Activity openVotes(long sid, long courseId) throws Exception {
        CourseDetailActivity.start(host(), sid, courseId);
        final CourseDetailActivity page = openNext(CourseDetailActivity.class);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page.findViewById(R.id.main_tab_pager) != null;
            }
        });
        ((ViewPager) page.findViewById(R.id.main_tab_pager)).setCurrentItem(1, false);
        await(new Callable<Boolean>() {
            public Boolean call() {
                View row = page.findViewById(R.id.course_comment_rl);
                return row != null && row.isShown();
            }
        });
        page.findViewById(R.id.course_comment_rl).performClick();
        return openNext(DetailContainerActivity.class);
    }

    @Test
    public void studentVotesAndTheVoteIsListed() throws Exception {
        login(10001); // enrolled in 1001, no vote yet
        Activity votes = openVotes(101, 1001);
        final RecyclerView list = (RecyclerView) votes.findViewById(R.id.recycleView);
        awaitNoVotes(votes);
        tap(votes.findViewById(R.id.course_vote_tip_tv));

        Dialog vote = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // the three marks and the submit button show
        for (int id : new int[] {R.id.bt_vote_action_good, R.id.bt_vote_action_midlle, R.id.bt_vote_action_bad, R.id.course_vote_tv}) {
            assertTrue(vote.findViewById(id).getHeight() > 0);
        }
        // each mark says which it is, and a tap on its word picks it
        com.zenronex.ikk.activity.user.LiveSession.awaitText(vote.getWindow().getDecorView(), votes.getString(R.string.vote_action_middle));
        tap(vote.findViewById(R.id.bt_vote_action_midlle));
        assertTrue(vote.findViewById(R.id.bt_vote_action_midlle).isSelected());
        tap(vote.findViewById(R.id.bt_vote_action_good));
        ((EditText) vote.findViewById(R.id.send_content)).setText("Clear feedback on every essay.");
        tap(vote.findViewById(R.id.course_vote_tv));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 1;
            }
        });
        assertEquals(votes.getString(R.string.send_vote_ok), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getWidth(), list.getChildAt(0).getWidth()); // the vote's row spans the list
    }

    @Test
    public void userWhoDidNotEnrolIsToldTo() throws Exception {
        login(10002);
        Activity votes = openVotes(101, 1001);
        awaitNoVotes(votes);
        tap(votes.findViewById(R.id.course_vote_tip_tv));
        assertEquals("请报名课程后操作", ShadowToast.getTextOfLatestToast());
    }
}
