package com.zenronex.ikk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The file cache the app's Application sets up at start, as the list pages and the splash use it.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void entriesExpireUnlessTheCallerTakesStaleData() throws Exception {
        CacheManager.put("?mod=index&act=index&do=index2", "{\"result\":10000}".getBytes(), 86400000L, 1);
        assertEquals("{\"result\":10000}", CacheManager.getString("?mod=index&act=index&do=index2", false));

        CacheManager.put("avatar", new byte[]{1, 2}, 1L, 1);
        Thread.sleep(5);
        assertNull(CacheManager.getBytes("avatar", false));
        assertEquals(2, CacheManager.getBytes("avatar", true).length);
    }

    @Test
    public void anExpiryTimeLaterThanNowIsTakenAsItIs() throws Exception {
        long soon = System.currentTimeMillis() + 50;
        CacheManager.put("?mod=category&act=index&do=firstcate", "[]".getBytes(), soon, 2);
        assertEquals("[]", CacheManager.getString("?mod=category&act=index&do=firstcate", false));
        Thread.sleep(100);
        assertNull(CacheManager.getString("?mod=category&act=index&do=firstcate", false));

        CacheManager.clearCache();
        assertNull(CacheManager.getString("?mod=category&act=index&do=firstcate", true));
    }
}
