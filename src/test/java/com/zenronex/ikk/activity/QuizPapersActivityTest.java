package com.zenronex.ikk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.paperdata.PaperFetcher;
import com.zenronex.ikk.view.custom.MyPaperWebView;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.WebApiServer;

/** Taking a quiz paper: load it, answer through the page's script bridge, hand it in, see the report. */
@RunWith(RobolectricTestRunner.class)
public class QuizPapersActivityTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    static Intent paper(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("uid", 10001L)
                .putExtra("qid", 9001L).putExtra("sid", 101L).putExtra("courseID", 1001L);
    }

    @Test
    public void answeredPaperIsHandedInAndReported() throws Exception {
        assertTrue(PaperFetcher.redo(10001, 101, 1001, 9001));
        final QuizPapersActivity quiz = Robolectric.buildActivity(QuizPapersActivity.class, paper(QuizPapersActivity.class))
                .setup().get();
        final ViewPager pager = (ViewPager) quiz.findViewById(R.id.vp_paper_activity);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 5 && pager.getChildCount() > 0;
            }
        });

        // the first page's script answers "C" (option 3) for question 1
        MyPaperWebView first = (MyPaperWebView) pager.getChildAt(0);
        Object bridge = shadowOf(first).getJavascriptInterface("paper");
        Method answer = bridge.getClass().getMethod("answer", String.class);
        answer.setAccessible(true);
        answer.invoke(bridge, "3");

        quiz.findViewById(R.id.btn_submit_paper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return quiz.isFinishing();
            }
        });

        Intent next = shadowOf(quiz).getNextStartedActivity();
        assertEquals(ReportPapersActivity.class.getName(), next.getComponent().getClassName());
        final ReportPapersActivity report = Robolectric.buildActivity(ReportPapersActivity.class, next).setup().get();
        final TextView name = (TextView) report.findViewById(R.id.lv_reprot_paper).getRootView()
                .findViewById(R.id.tv_report_quiz_name);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return name.getText().toString().contains("Marking check");
            }
        });
        TextView correct = (TextView) name.getRootView().findViewById(R.id.tv_report_correct_count);
        assertEquals("1", correct.getText().toString());
    }
}
