package com.zenretec.capsule.stat2;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.zenretec.capsule.stat.StatTracker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.WebApiServer;

/**
 * Statistics: an act event goes through StatFacade and StatSession to the stat engine, which sends
 * it to the click host as the query of a GET, with the session's common fields.
 */
@RunWith(RobolectricTestRunner.class)
public class StatFacadeTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    /** The clicks the click host has received for one act id, once it has at least {@code count}. */
    private static List<JSONObject> clicks(final String actId, final int count) throws Exception {
        final List<JSONObject> found = new ArrayList<JSONObject>();
        await(new Callable<Boolean>() {
            public Boolean call() {
                found.clear();
                for (JSONObject click : WebApiServer.store().stats("click")) {
                    if (actId.equals(click.getJSONObject("params").getString("act_id"))) {
                        found.add(click.getJSONObject("params"));
                    }
                }
                return found.size() >= count;
            }
        });
        return found;
    }

    @Test
    public void anActEventReachesTheClickHost() throws Exception {
        StatFacade.sendActEvent("accountCenter", 9011);
        List<JSONObject> clicks = clicks("9011", 1);
        assertEquals(1, clicks.size());
        JSONObject click = clicks.get(0);
        assertEquals("accountCenter", click.getString("act"));
        assertEquals("88", click.getString("aid"));
    }

    /** StatTracker holds one task a key: a second post of the same act id before the first is sent adds nothing. */
    @Test
    public void repeatedTrackerEventsOfOneActAreSentOnce() throws Exception {
        StatTracker.postActEvent("homePageTab", 9038, new org.json.JSONObject().put("tab", "first"), 300);
        StatTracker.postActEvent("homePageTab", 9038, new org.json.JSONObject().put("tab", "second"), 300);
        // The tracker's delay runs on the (paused) system clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        clicks("9038", 1);
        Thread.sleep(1000);
        List<JSONObject> clicks = clicks("9038", 1);
        assertEquals(1, clicks.size());
        assertEquals("first", clicks.get(0).getString("tab"));
    }
}
