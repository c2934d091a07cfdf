package com.zenronex.ikk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.bean.pay.PayRequest;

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

    @Test
    public void orderStaysUnpaidUntilThePaymentIsConfirmed() throws Exception {
        long uid = Long.parseLong(LiveSession.newAccount("bd-buyer-1")[0]);
        PayRequest order = PayEngine.createOrder(102, 1004, uid, 0);
        assertEquals(0, order.getPayType());
        assertFalse(TextUtils.isEmpty(order.getInfo()));
        assertEquals(0, PayEngine.queryOrderStatus(order.getInfo(), "" + uid));

        assertTrue(WebApiServer.payOrder(Long.parseLong(order.getInfo())));
        assertEquals(16, PayEngine.queryOrderStatus(order.getInfo(), "" + uid));
    }
}
