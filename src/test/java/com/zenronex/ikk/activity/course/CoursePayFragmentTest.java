package com.zenronex.ikk.activity.course;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.fresh;
import static com.zenronex.ikk.CatalogueTestSupport.host;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.net.bus.CSManagerService;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import server.WebApiServer;

/** Buying a course from its page: the cart page's pay call places the order; the payment stand-in answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class CoursePayFragmentTest {

    private ServiceController<CSManagerService> service;

    @Before
    public void signIn() throws Exception {
        fresh();
        service = LiveSession.connect();
        LiveSession.signIn(10002, "secret2"); // has not bought course 1004 (299.00)
    }

    @After
    public void close() {
        LiveSession.close(service);
    }

    @Test
    public void buyingAnswersUnpaid() throws Exception {
        CourseDetailActivity.start(host(), 102, 1004);
        CourseDetailActivity page = openNext(CourseDetailActivity.class);
        final Button collect = (Button) page.findViewById(R.id.course_bottombar_collet);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return collect.getText().length() > 0;
            }
        });
        page.findViewById(R.id.course_bottombar_study).performClick();

        final SimpleBackActivity pay = openNext(SimpleBackActivity.class);
        // what the cart page's script calls on "pay": Alipay (0), no coupon, the price it shows
        Object bridge = shadowOf((WebView) pay.findViewById(R.id.wv_course_pay)).getJavascriptInterface("coursePay");
        Method newPay = bridge.getClass().getMethod("newPay", long.class, long.class, long.class, long.class, long.class);
        newPay.invoke(bridge, 1004L, 102L, 0L, 29900L, 0L);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("支付失败");
            }
        });
        assertFalse(pay.isFinishing());
        assertEquals(CoursePayFragment.RESULT_CODE_PAY_FAILURE, shadowOf(pay).getResultCode());

        // "pay" again within 5 s places no second order (the seeded store numbers orders from 600001)
        assertNotNull(WebApiServer.store().order(600001));
        newPay.invoke(bridge, 1004L, 102L, 0L, 0L, 0L);
        for (int i = 0; i < 100 && WebApiServer.store().order(600002) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(WebApiServer.store().order(600002));
    }
}
