package com.zenronex.ikk.activity;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenronex.ikk.CatalogueTestSupport;
import com.zenronex.ikk.R;
import com.zenronex.ikk.bean.quiz.PaperInfo;
import com.zenronex.ikk.fragment.ExplainViewPageFragment;
import com.zenronex.ikk.fragment.QuizPaperItemAnswerSheet;
import com.zenronex.ikk.fragment.SelectionCallback;
import com.zenronex.ikk.paperdata.PaperFetcher;
import com.zenronex.ikk.view.custom.MyPaperWebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
/** Taking a quiz paper: load it, answer through the page's script bridge, leave and reopen it, hand it in, see the report, its 错题解析 and 全部解析. */
/** Taking a quiz paper: load it, answer through the page's script bridge, hand it in, see the report, its 错题解析 and 全部解析. */
@RunWith(RobolectricTestRunner.class)
public class QuizPapersActivityTest {

    @Before
    public void freshData() {
        CatalogueTestSupport.fresh();
    }

    static Intent paper(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("uid", 10001L)
                .putExtra("qid", 9001L).putExtra("sid", 101L).putExtra("courseID", 1001L);
    }

    /** The report's first row: the paper's name and counts. */
    static View header(ListView list) {
        return list.getAdapter().getView(0, null, list);
    }

    /** The page that the pager shows for a question, found by its text. */
    static MyPaperWebView page(ViewPager pager, String question) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page instanceof MyPaperWebView
                    && shadowOf((MyPaperWebView) page).getLastLoadDataWithBaseURL().data.contains(question)) {
                return (MyPaperWebView) page;
            }
        }
        return null;
    }

    /** The quiz screen of quiz 9001, once its paper shows. */
    static QuizPapersActivity opened() throws Exception {
        QuizPapersActivity quiz = Robolectric.buildActivity(QuizPapersActivity.class, paper(QuizPapersActivity.class))
                .setup().get();
        final ViewPager pager = (ViewPager) quiz.findViewById(R.id.vp_paper_activity);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null && pager.getAdapter().getCount() == 5 && pager.getChildCount() > 0;
            }
        });
        return quiz;
    }

    @Test
    public void answeredPaperIsHandedInAndReported() throws Exception {
        assertTrue(PaperFetcher.redo(10001, 101, 1001, 9001));
        final QuizPapersActivity quiz = opened();
        final ViewPager pager = (ViewPager) quiz.findViewById(R.id.vp_paper_activity);
        // the timer at the bar's start is the back button, with its arrow
        assertNotNull(((TextView) quiz.findViewById(R.id.btn_titlebar_break_sub)).getCompoundDrawables()[0]);

        // the first page's script answers "A" (option 1) for question 1, which is wrong (C); the multiple choice stays blank
        MyPaperWebView first = (MyPaperWebView) pager.getChildAt(0);
        Object bridge = shadowOf(first).getJavascriptInterface("paper");
        Method answer = bridge.getClass().getMethod("answer", String.class);
        answer.setAccessible(true);
        answer.invoke(bridge, "1");
        // and "1" (正确) for the judgement question 3, which is right
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        Object third = shadowOf(page(pager, "150 words")).getJavascriptInterface("paper");
        answer.invoke(third, "1");

        // the answer sheet button, its picture whole at the bar's end, opens the sheet over the question; 交卷 is on it
        View sheetButton = quiz.findViewById(R.id.btn_titlebar_right0_sub);
        assertTrue(sheetButton.getHeight() >= sheetButton.getBackground().getIntrinsicHeight());
        CatalogueTestSupport.tap(sheetButton);
        View sheet = quiz.findViewById(R.id.answer_sheet_paper_activity);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(PixelFormat.OPAQUE, sheet.getBackground().getOpacity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // it slides in
        CatalogueTestSupport.tap(sheet.findViewById(R.id.btn_submit_paper));
        View ok = ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok);
        assertTrue(ok.getHeight() > 0); // the notice shows its buttons, each with its word
        assertEquals(quiz.getResources().getDisplayMetrics().widthPixels * 2 / 3, // two thirds of the screen wide
                ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).getWidth());
        assertEquals("取消", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel)).getText().toString());
        ok.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return quiz.isFinishing();
            }
        });

        Intent next = shadowOf(quiz).getNextStartedActivity();
        assertEquals(ReportPapersActivity.class.getName(), next.getComponent().getClassName());
        final ReportPapersActivity report = Robolectric.buildActivity(ReportPapersActivity.class, next).setup().get();
        final ListView list = (ListView) report.findViewById(R.id.lv_reprot_paper);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && ((TextView) header(list).findViewById(R.id.tv_report_quiz_name))
                        .getText().toString().contains("Marking check");
            }
        });
        TextView correct = (TextView) header(list).findViewById(R.id.tv_report_correct_count);
        assertEquals("1", correct.getText().toString());
        // the right answers read against the total, "1/4", not run together as "14"
        ViewGroup counts = (ViewGroup) correct.getParent();
        String score = "";
        for (int i = counts.indexOfChild(correct); i < counts.getChildCount(); i++) {
            score += ((TextView) counts.getChildAt(i)).getText();
        }
        assertEquals("1/4", score);
        // the report's number 3 opens the explanations at question 3
        shadowOf(Looper.getMainLooper()).idle();
        CatalogueTestSupport.tap(list.getChildAt(1).findViewById(R.id.btn_answer_sheet_item3));
        assertEquals(2, shadowOf(report).getNextStartedActivity().getIntExtra("curentIndex", -1));

        // 错题解析 marks the right option and the user's wrong one, and shows the user's answer
        MyPaperWebView wrong = explained(report, R.id.btn_report_wrong_explain, "How many criteria");
        String html = shadowOf(wrong).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("check\"><div class=\"wi_radio\" answer=\"3\""));
        assertTrue(html, html.contains("state_wrong\"><div class=\"wi_radio\" answer=\"1\""));
        assertTrue(html, html.contains("<div>回答错误。<span>正确答案<i class=\"t_r\">C</i></span><span>， 您的答案<i class=\"t_w\">A</i>"));
        // 全部解析 marks the right options of the blank multiple choice, and the judgement the user got right
        ViewPager all = (ViewPager) explained(report, R.id.btn_report_all_explain, "How many criteria").getParent();
        html = shadowOf(page(all, "band descriptors")).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("check\"><div class=\"wi_checkbox\" answer=\"1\""));
        assertTrue(html, html.contains("\"check_item_n \"><div class=\"wi_checkbox\" answer=\"2\""));
        assertTrue(html, html.contains("check\"><div class=\"wi_checkbox\" answer=\"3\""));
        all.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        html = shadowOf(page(all, "150 words")).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("您的答案<i class=\"t_r\"> √ </i>"));
        // turned, the explanations load again, once, and the menu's 返回 closes them
        final ExplainPapersSlidingActivity turned = Robolectric.buildActivity(ExplainPapersSlidingActivity.class,
                ((ExplainPapersSlidingActivity) all.getContext()).getIntent()).setup().recreate().get();
        assertEquals(1, ((ViewGroup) turned.findViewById(R.id.explain_content)).getChildCount());
        final ViewPager shown = (ViewPager) turned.findViewById(R.id.vp_paper_activity);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page(shown, "How many criteria") != null;
            }
        });
        turned.findViewById(R.id.btn_break_report_explain_right).performClick();
        assertTrue(turned.isFinishing());

        // the report's last row takes the quiz again, once confirmed
        CatalogueTestSupport.tap(list.getChildAt(list.getChildCount() - 1).findViewById(R.id.btn_clear_quiz_history));
        CatalogueTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return report.isFinishing();
            }
        });
        assertEquals(QuizPapersActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leftPaperReopensWithItsAnswers() throws Exception {
        assertTrue(PaperFetcher.redo(10001, 101, 1001, 9001));
        QuizPapersActivity quiz = opened();
        // answer "3" (C, right) for question 1, then leave without handing in and keep the record
        Object bridge = shadowOf(page((ViewPager) quiz.findViewById(R.id.vp_paper_activity), "How many criteria"))
                .getJavascriptInterface("paper");
        Method answer = bridge.getClass().getMethod("answer", String.class);
        answer.setAccessible(true);
        answer.invoke(bridge, "3");
        quiz.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(quiz.isFinishing());

        // opened again, the page shows the answer, and handing in keeps it
        final QuizPapersActivity again = opened();
        String html = shadowOf(page((ViewPager) again.findViewById(R.id.vp_paper_activity), "How many criteria"))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("check\"><div class=\"wi_radio\" answer=\"3\""));
        // a number on the answer sheet turns to its question and closes the sheet
        View sheetButton = again.findViewById(R.id.btn_titlebar_right0_sub);
        View sheet = again.findViewById(R.id.answer_sheet_paper_activity);
        CatalogueTestSupport.tap(sheetButton);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CatalogueTestSupport.tap(((GridView) sheet.findViewById(R.id.gv_answer_sheet)).getChildAt(3));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, ((ViewPager) again.findViewById(R.id.vp_paper_activity)).getCurrentItem());
        assertEquals(View.GONE, sheet.getVisibility());
        // the page after the last question is the answer sheet too: its numbers above its 交卷, which hands in
        ViewPager pager = (ViewPager) again.findViewById(R.id.vp_paper_activity);
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        View last = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof QuizPaperItemAnswerSheet) last = pager.getChildAt(i);
        }
        assertEquals(last.getWidth(), last.findViewById(R.id.gv_answer_sheet).getWidth());
        CatalogueTestSupport.tap(last.findViewById(R.id.btn_submit_paper));
        CatalogueTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return again.isFinishing();
            }
        });
        assertEquals("3", PaperFetcher.fetchPaper(10001, 101, 1001, 9001, null).ques.get(0).getStudentAnswer());
    }

    @Test
    public void wrongOnlyExplanationsCountTheirOwnPages() throws Exception {
        TreeMap<String, String> handedIn = new TreeMap<String, String>();
        handedIn.put("uid", "10001");
        handedIn.put("courseid", "1001");
        handedIn.put("quizid", "9001");
        handedIn.put("sid", "101");
        handedIn.put("answers", "1$~#~$1$~#~$1$~#~$"); // questions 1 and 2 wrong, 3 right, 4 blank
        assertEquals(0, PaperFetcher.submitAnswers(handedIn));
        PaperInfo paper = PaperFetcher.fetchPaper(10001, 101, 1001, 9001, null);
        ExplainPapersSlidingActivity explain = Robolectric.buildActivity(ExplainPapersSlidingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExplainPapersSlidingActivity.class)
                        .putExtra("paperInfo", paper).putExtra("isExplainWrong", true)).setup().get();
        final ViewPager pager = (ViewPager) explain.findViewById(R.id.vp_paper_activity);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        final int[] count = new int[1];
        ((ExplainViewPageFragment) explain.getSupportFragmentManager().findFragmentById(R.id.explain_content))
                .setPageListener(new SelectionCallback() {
                    public void onSelectionChanged(int position, int questionCount) {
                        count[0] = questionCount;
                    }
                });
        pager.setCurrentItem(1);
        assertEquals(2, count[0]);
    }

    /** The explain pages that a report button opens, once the page of the question shows. */
    static MyPaperWebView explained(ReportPapersActivity report, int button, final String question) throws Exception {
        CatalogueTestSupport.tap(report.findViewById(button));
        ExplainPapersSlidingActivity explain = Robolectric.buildActivity(ExplainPapersSlidingActivity.class,
                shadowOf(report).getNextStartedActivity()).setup().get();
        final ViewPager pager = (ViewPager) explain.findViewById(R.id.vp_paper_activity);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page(pager, question) != null;
            }
        });
        return page(pager, question);
    }
}
