package com.zenronex.ikk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.apache.http.Header;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.WebApiServer;

/** The pages' web API calls go through ApiServiceHolder to the web API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceHolderTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    /** A handler like the pages' own: it keeps the page weakly and records what reaches it. */
    static class PageHandler extends WeakResponseHandler<Activity> {
        String body;
        int failure;
        boolean done;
        boolean arrived;

        PageHandler(Activity page) {
            super(page);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String body) {
            arrived = true;
            super.onSuccess(statusCode, headers, body);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String content, Throwable error) {
            arrived = true;
            super.onFailure(statusCode, headers, content, error);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, String body, Activity target) {
            this.body = body;
            done = true;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String content, Throwable error, Activity target) {
            failure = statusCode;
            done = true;
        }
    }

    /** Runs the main looper until the loopj handler's reply was posted (loopj posts to the looper it was made on). */
    private static void await(PageHandler handler, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!handler.arrived && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void albumListReachesThePage() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        PageHandler handler = new PageHandler(page);

        ApiServiceHolder.getAlbumList(handler);
        await(handler, 15000);

        assertTrue("no reply (failure " + handler.failure + ")", handler.body != null);
        JSONObject json = JSON.parseObject(handler.body);
        assertEquals(10000, json.getIntValue("result"));
        JSONArray albums = json.getJSONArray("data");
        assertEquals("Pass IELTS this summer", albums.getJSONObject(0).getString("title"));
    }

    @Test
    public void replyToAFinishedPageIsDropped() throws Exception {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        PageHandler handler = new PageHandler(controller.get());

        ApiServiceHolder.ApiService.getAlbumComment(handler, "301");
        controller.get().finish();
        await(handler, 15000);

        assertTrue("no reply", handler.arrived);
        assertNull(handler.body);
        assertEquals(0, handler.failure);
    }
}
