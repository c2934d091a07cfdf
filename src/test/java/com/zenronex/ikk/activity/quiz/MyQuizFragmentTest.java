package com.zenronex.ikk.activity.quiz;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.closeScreens;
import static com.zenronex.ikk.CatalogueTestSupport.awaitRows;
import static com.zenronex.ikk.CatalogueTestSupport.fresh;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static com.zenronex.ikk.CatalogueTestSupport.openPage;
import static com.zenronex.ikk.CatalogueTestSupport.spanningRow;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.CatalogueTestSupport;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.DetailContainerActivity;
import com.zenronex.ikk.activity.QuizPapersActivity;
import com.zenronex.ikk.bean.quiz.QuizCourse;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My quizzes: the quizzes of my courses by course; an untaken one opens the paper, from here and from the course's quiz list. */
@RunWith(RobolectricTestRunner.class)
public class MyQuizFragmentTest {

    @Before
    public void freshData() {
        fresh();
    }

    /** Closes the list, which would lay out its opened quiz again in the next test before any onResume. */
    @After
    public void close() {
        closeScreens();
    }

    @Test
    public void untakenQuizOpensItsPaper() throws Exception {
        login(10001); // enrolled in 1001 (quiz 9001) and 1003 (one quiz)
        Activity quizzes = openPage(MyQuizFragment.class, null, null);
        final ExpandableListView list = (ExpandableListView) quizzes.findViewById(R.id.my_quiz_expandablelistview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2;
            }
        });
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        int writing = ((QuizCourse) adapter.getGroup(0)).getCourseName().startsWith("IELTS") ? 0 : 1;
        // a tap on the course opens its quizzes, a tap on the quiz opens it
        tap(list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(writing))));
        tap(list.getChildAt(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(writing, 0))));

        Intent paper = shadowOf(quizzes).getNextStartedActivity();
        assertEquals(QuizPapersActivity.class.getName(), paper.getComponent().getClassName());
        assertEquals(9001L, paper.getLongExtra("qid", 0));
        assertEquals(10001L, paper.getLongExtra("uid", 0));

        // The course page's quiz list (测验) opens it as well, by a tap on its row, which spans the list.
        Bundle args = new Bundle();
        args.putLong("BUNDLE_KEY_COURSEID", 1001);
        args.putLong("BUNDLE_KEY_SID", 101);
        DetailContainerActivity.startPage(quizzes, args, null, QuizListFragment.class);
        Activity course = openNext(DetailContainerActivity.class);
        tap(spanningRow(awaitRows(course, 1).getChildAt(0)));
        assertEquals(9001L, shadowOf(course).getNextStartedActivity().getLongExtra("qid", 0));
    }

    @Test
    public void quizListOpensNoPaperWhereStartingIsBarred() throws Exception {
        login(10001);
        AppConfig.pendingUserIds.add(1001L); // course 1001 barred from starting quizzes
        try {
            Bundle args = new Bundle();
            args.putLong("BUNDLE_KEY_COURSEID", 1001);
            args.putLong("BUNDLE_KEY_SID", 101);
            DetailContainerActivity.startPage(CatalogueTestSupport.host(), args, null, QuizListFragment.class);
            Activity course = openNext(DetailContainerActivity.class);
            tap(spanningRow(awaitRows(course, 1).getChildAt(0)));
            assertNull(shadowOf(course).getNextStartedActivity());
        } finally {
            AppConfig.pendingUserIds.remove(1001L);
        }
    }
}
