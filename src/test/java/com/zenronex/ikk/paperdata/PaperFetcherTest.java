package com.zenronex.ikk.paperdata;

import static org.junit.Assert.assertEquals;

import java.util.TreeMap;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.WebApiServer;

/** The quiz of a course the user hasn't bought: no paper (-5) and no hand-in (-89), codes the quiz screens turn into their messages. */
@RunWith(RobolectricTestRunner.class)
public class PaperFetcherTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    static TreeMap<String, String> answers(long uid, String text) {
        // As QuizPapersActivity's SubmitTask builds them.
        TreeMap<String, String> map = new TreeMap<String, String>();
        map.put("uid", "" + uid);
        map.put("courseid", "1001");
        map.put("quizid", "9001");
        map.put("sid", "101");
        map.put("answers", text);
        return map;
    }

    @Test
    public void quizOfACourseNotBoughtIsClosed() {
        assertEquals(-5, PaperFetcher.fetchPaper(10002, 101, 1001, 9001, null).getResultCode());
        assertEquals(-89, PaperFetcher.submitAnswers(answers(10002, "3$~#~$")));
    }
}
