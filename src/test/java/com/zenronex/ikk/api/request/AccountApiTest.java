package com.zenronex.ikk.api.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zenronex.ikk.CatalogueTestSupport;

import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.WebApiServer;

/**
 * Sign-in: the account server turns a Baidu account or a social open id into the KK number and
 * password that the app then signs in with (LoginActivity, LoginZenronexFragment read code, UID/KK
 * and PWD).
 */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    static class Reply extends TextHttpResponseHandler {
        String body;
        boolean done;

        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            body = responseString;
            done = true;
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            done = true;
        }

        JSONObject await() throws Exception {
            CatalogueTestSupport.await(new Callable<Boolean>() {
                public Boolean call() {
                    return done;
                }
            });
            assertNotNull("no answer", body);
            return JSON.parseObject(body);
        }
    }

    @Test
    public void baiduAccountBecomesItsKkAccount() throws Exception {
        Reply known = new Reply();
        AccountApi.bindBidAccount("bdada", "ada@example.com", "Ada", known);
        JSONObject json = known.await();
        assertTrue(json.getIntValue("code") > 0);
        assertEquals("10001", json.getJSONObject("data").getString("UID"));
        assertEquals("secret1", json.getJSONObject("data").getString("PWD"));

        // A Baidu account seen for the first time gets a new KK account, the same one every time.
        Reply first = new Reply();
        AccountApi.bindBidAccount("bd-new", "", "Newcomer", first);
        JSONObject created = first.await().getJSONObject("data");
        assertNotEquals("10001", created.getString("UID"));
        Reply again = new Reply();
        AccountApi.bindBidAccount("bd-new", "", "Newcomer", again);
        assertEquals(created, again.await().getJSONObject("data"));
        assertNotNull(WebApiServer.store().checkLogin(created.getString("UID"), created.getString("PWD")));
    }

    @Test
    public void socialOpenIdSignsInAndAMissingOneAsksForBinding() throws Exception {
        Reply qq = new Reply();
        AccountApi.loginWithOpenId("qq-ada", "Ada", "QQ", qq);
        JSONObject json = qq.await();
        assertEquals(1, json.getIntValue("code"));
        assertEquals("10001", json.getJSONObject("data").getString("KK"));

        Reply none = new Reply();
        AccountApi.loginWithOpenId("", "Nobody", "QQ", none);
        assertEquals(-999, none.await().getIntValue("code"));
    }
}
