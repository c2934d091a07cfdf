package com.zenronex.ikk.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.loopj.android.http.TextHttpResponseHandler;
import com.zenronex.ikk.CatalogueTestSupport;
import com.zenronex.ikk.api.request.ApiService;
import com.zenronex.ikk.bean.ClassInfo;
import com.zenronex.ikk.bean.Course;

import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The course page's data: its info and class list, asked through ApiService and read by CourseDetailManager. */
@RunWith(RobolectricTestRunner.class)
public class CoursePageDataTest {

    @Before
    public void freshData() {
        CatalogueTestSupport.fresh();
    }

    /** Sends a request and runs the main looper until loopj hands its reply back. */
    static String reply(Sender sender) throws Exception {
        final String[] body = new String[1];
        final boolean[] done = new boolean[1];
        sender.send(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                body[0] = responseString;
                done[0] = true;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                done[0] = true;
            }
        });
        CatalogueTestSupport.await(new Callable<Boolean>() {
            public Boolean call() {
                return done[0];
            }
        });
        assertNotNull("no answer", body[0]);
        return body[0];
    }

    interface Sender {
        void send(TextHttpResponseHandler handler);
    }

    static CourseDetailManager load(final long uid) throws Exception {
        CourseDetailManager manager = new CourseDetailManager(RuntimeEnvironment.getApplication(), 1001, 101);
        manager.loadCourseDetail(reply(new Sender() {
            @Override
            public void send(TextHttpResponseHandler handler) {
                ApiService.getCourseInfo(uid, 101, 1001, handler);
            }
        }));
        return manager;
    }

    @Test
    public void enrolledUserGetsTheBoughtCourseAndItsClasses() throws Exception {
        CourseDetailManager manager = load(10001);
        Course course = manager.getCourse();
        assertEquals("IELTS Writing in 30 Days", course.getCoursename());
        assertEquals(19900, course.getCost());
        assertTrue(manager.isBought());
        assertTrue(manager.isAccessible());

        List<ClassInfo> classes = manager.parseClassList(reply(new Sender() {
            @Override
            public void send(TextHttpResponseHandler handler) {
                ApiService.getCourseCatalog(handler, "10001", "101", "1001");
            }
        }));
        assertEquals(4, classes.size());
        assertEquals("How the test is marked", classes.get(0).getClassname());
        assertEquals(2, classes.get(0).getVideourl().size());
        assertTrue(classes.get(0).getVideourl().get(0).getPlayUrl().startsWith("https://files.example/video/1001/5001/"));
        // The class that is on air now is the next live class; the one two days away is not.
        assertEquals("Essay clinic", manager.getNextPrelectClass().getClassname());
        assertEquals(2, manager.getNextPrelectClass().getPrelectstatus());
    }

    @Test
    public void userWhoDidNotBuyItSeesAPaidCourseNotBought() throws Exception {
        CourseDetailManager manager = load(10002);
        assertTrue(manager.isPaid());
        assertFalse(manager.isBought());
        assertFalse(manager.isAccessible());
    }
}
