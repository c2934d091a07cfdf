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

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenronex.ikk.api.request.ServiceApi;

import org.apache.http.Header;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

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
        String content;
        Throwable error;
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
            this.content = content;
            this.error = error;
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

    /**
     * A server error reaches the page's onFailure with its status and body; a body that isn't JSON
     * reaches onSuccess as it came (each page parses it); with no server, onFailure gets status 0
     * and the I/O error.
     */
    @Test
    public void errorsReachThePage() throws Exception {
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean down = exchange.getRequestURI().getPath().equals("/down");
                byte[] body = (down ? "server error" : "<html>maintenance</html>").getBytes("UTF-8");
                exchange.sendResponseHeaders(down ? 500 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        broken.start();
        String base = "http://127.0.0.1:" + broken.getAddress().getPort();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            PageHandler down = new PageHandler(page);
            ServiceApi.postAbsolute(base + "/down", null, down);
            await(down, 15000);
            assertNull(down.body);
            assertEquals(500, down.failure);
            assertEquals("server error", down.content);

            PageHandler html = new PageHandler(page);
            ServiceApi.postAbsolute(base + "/page", null, html);
            await(html, 15000);
            assertEquals("<html>maintenance</html>", html.body);
        } finally {
            broken.stop(0);
        }

        PageHandler offline = new PageHandler(page);
        ServiceApi.postAbsolute(base + "/down", null, offline);
        await(offline, 30000);
        assertTrue("no reply", offline.done);
        assertNull(offline.body);
        assertEquals(0, offline.failure);
        assertTrue(String.valueOf(offline.error), offline.error instanceof IOException);
    }
}
