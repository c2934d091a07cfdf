package com.zenronex.ikk.paperdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenronex.ikk.bean.quiz.PaperInfo;

import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.WebApiServer;

/** A course quiz: its paper, the answers sent as QuizPapersActivity sends them, and the marked report. */
@RunWith(RobolectricTestRunner.class)
public class PaperFetcherTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    static TreeMap<String, String> answers(long uid, String text) {
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("uid", "" + uid);
        map.put("courseid", "1001");
        map.put("quizid", "9001");
        map.put("sid", "101");
        map.put("answers", text);
        return map;
    }

    @Test
    public void submittedAnswersComeBackMarked() {
        assertTrue(PaperFetcher.redo(10001, 101, 1001, 9001));
        PaperInfo paper = PaperFetcher.fetchPaper(10001, 101, 1001, 9001, null);
        assertEquals(0, paper.getResultCode());
        assertEquals(4, paper.totalCnt);
        assertEquals("Marking check", paper.quiz.getName2());

        // Option numbers: C for the first, A only for the second (it wants A,C), true, free text.
        assertEquals(0, PaperFetcher.submitAnswers(answers(10001, "3$~#~$1$~#~$1$~#~$Bar charts$~#~$")));
        PaperInfo report = PaperFetcher.fetchPaper(10001, 101, 1001, 9001, null);
        assertEquals(1, report.wrongCnt);
        assertEquals(1, report.ques.get(0).getIsCorrect());
        assertEquals("A,C", report.ques.get(1).getCorrectAnswer());
        assertEquals("Bar charts", report.ques.get(3).getStudentAnswer());

        // Redoing the quiz clears the marks.
        assertTrue(PaperFetcher.redo(10001, 101, 1001, 9001));
        assertEquals(0, PaperFetcher.fetchPaper(10001, 101, 1001, 9001, null).wrongCnt);
    }

    @Test
    public void quizOfACourseNotBoughtIsClosed() {
        assertEquals(-5, PaperFetcher.fetchPaper(10002, 101, 1001, 9001, null).getResultCode());
        assertEquals(-89, PaperFetcher.submitAnswers(answers(10002, "3$~#~$")));
    }
}
