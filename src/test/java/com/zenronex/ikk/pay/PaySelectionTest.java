package com.zenronex.ikk.pay;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.net.bus.CSManagerService;
import com.zenronex.ikk.view.dialog.PaySelectionDialog;
import com.zenronex.ikk.wxapi.WXPayEntryActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import server.WebApiServer;

/**
 * Paying for course 1002 through the payment choice: the order is placed, handed to the chosen
 * platform, and the platform's stand-in answers unpaid, so the page is told the payment failed
 * (never that it went through). WeChat answers through the app's wxapi reply page.
 */
@RunWith(RobolectricTestRunner.class)
public class PaySelectionTest {

    private static int accounts;

    private ServiceController<CSManagerService> service;
    private Activity activity;
    private long uid;
    private final Object[] error = new Object[3];

    private final ZenronexPayBase.PayCallback callback = new ZenronexPayBase.PayCallback() {
        @Override
        public void onStatusChanged(int code) {
            error[0] = "paid " + code;
        }

        @Override
        public void onPayError(int loopCode, String errCode, String message) {
            error[0] = loopCode;
            error[1] = errCode;
            error[2] = message;
        }
    };

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @Before
    public void signIn() throws Exception {
        service = LiveSession.connect();
        String[] account = LiveSession.newAccount("bd-payer-" + (++accounts));
        uid = Long.parseLong(account[0]);
        LiveSession.signIn(uid, account[1]);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void close() {
        WXAPIFactory.setWeChatInstalled(false);
        LiveSession.close(service);
    }

    private PaySelectionDialog choose(int platform) {
        PaySelectionDialog dialog = new PaySelectionDialog(activity, uid, 1002, 101, 0, 9900, callback);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        // the entries that the user taps show their words
        for (String word : new String[] {"关闭", "微信支付", "支付宝", "立即支付"}) {
            View entry = LiveSession.find(dialog.getWindow().getDecorView(), word);
            assertTrue(word, entry != null && entry.getHeight() > 0);
        }
        dialog.findViewById(platform).performClick();
        dialog.findViewById(R.id.dialog_pay_onpay).performClick();
        return dialog;
    }

    private void awaitAnswer() throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return error[0] != null;
            }
        });
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        choose(R.id.order_pay_ali_container);
        awaitAnswer();

        assertEquals(4130, error[0]);
        assertEquals("6001", error[1]);
    }

    @Test
    public void weChatAnswersUnpaidThroughTheReplyPage() throws Exception {
        WXAPIFactory.setWeChatInstalled(true);
        choose(R.id.order_pay_wx_container);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity.getApplication()).peekNextStartedActivity() != null;
            }
        });
        // WeChat hands its answer to the app's reply page, as the system starts it.
        Intent reply = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), reply.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, reply).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4130, error[0]);
        assertEquals("-2", error[1]);
        assertEquals("用户取消", error[2]);
    }
}
