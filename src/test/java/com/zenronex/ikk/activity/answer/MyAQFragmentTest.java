package com.zenronex.ikk.activity.answer;

import static com.zenronex.ikk.CatalogueTestSupport.awaitRows;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenronex.ikk.CatalogueTestSupport;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;
import com.zenronex.ikk.bean.playback.Lecture;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My questions and answers: a question I asked opens with its answers. */
@RunWith(RobolectricTestRunner.class)
public class MyAQFragmentTest {

    @Before
    public void freshData() {
        CatalogueTestSupport.fresh();
    }

    @Test
    public void askedQuestionOpensWithItsAnswer() throws Exception {
        login(10001); // asked question 8001, answered once by a teacher
        SimpleBackActivity.start(RuntimeEnvironment.getApplication(), null, null, MyAQViewPagerFragment.class);
        RecyclerView asked = awaitRows(openNext(SimpleBackActivity.class), 1);
        assertEquals(asked.getWidth(), asked.getChildAt(0).getWidth()); // the row spans the list, so a tap anywhere on it opens it
        CatalogueTestSupport.tap(asked.getChildAt(0));

        SimpleBackActivity info = openNext(SimpleBackActivity.class);
        RecyclerView answers = awaitRows(info, 2); // the question row, then the answer
        Lecture answer = (Lecture) ((BaseRecyclerAdapter<?>) answers.getAdapter()).getData().get(1);
        CatalogueTestSupport.spanningRow(answers.getChildAt(1));
        assertEquals("An overview is enough; a conclusion is optional.", answer.getName());
        // its like button shows its picture; a tap on it tells the asker, who liked it already, so
        ImageView like = (ImageView) answers.getChildAt(1).findViewById(R.id.tv_favour_flag);
        assertNotNull(like.getDrawable());
        CatalogueTestSupport.tap(like);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "你已经点过赞啦。。。".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        // the asker answers too, through the bar under the answers
        CatalogueTestSupport.tap(info.findViewById(R.id.course_vote_tip_tv));
        Dialog reply = ShadowDialog.getLatestDialog();
        ((EditText) reply.findViewById(R.id.et_ask_a_question)).setText("Thanks, that settles it.");
        CatalogueTestSupport.tap(reply.findViewById(R.id.ask_question_tv));
        awaitRows(info, 3);
    }
}
