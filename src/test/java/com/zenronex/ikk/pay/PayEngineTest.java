package com.zenronex.ikk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.q;
import com.zenronex.ikk.api.request.AccountApi;
import com.zenronex.ikk.bean.pay.PayRequest;

import org.apache.http.Header;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.WebApiServer;

/** Buying a course: the order PayEngine creates stays unpaid until the payment is confirmed. */
@RunWith(RobolectricTestRunner.class)
public class PayEngineTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    /** A new account, opened the way sign-in opens one for a Baidu account seen for the first time. */
    static long newUser(String bid) throws InterruptedException {
        final String[] body = new String[1];
        AccountApi.bindBidAccount(bid, "", bid, new q() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                body[0] = responseString;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                body[0] = "";
            }
        });
        long end = System.currentTimeMillis() + 15000;
        while (body[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return JSON.parseObject(body[0]).getJSONObject("data").getLongValue("UID");
    }

    @Test
    public void orderStaysUnpaidUntilThePaymentIsConfirmed() throws Exception {
        long uid = newUser("bd-buyer-1");
        PayRequest order = PayEngine.createOrder(102, 1004, uid, 0);
        assertEquals(0, order.getPayType());
        assertFalse(TextUtils.isEmpty(order.getInfo()));
        assertEquals(0, PayEngine.queryOrderStatus(order.getInfo(), "" + uid));

        assertTrue(WebApiServer.payOrder(Long.parseLong(order.getInfo())));
        assertEquals(16, PayEngine.queryOrderStatus(order.getInfo(), "" + uid));
    }
}
