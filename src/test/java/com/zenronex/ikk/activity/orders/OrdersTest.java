package com.zenronex.ikk.activity.orders;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.closeScreens;
import static com.zenronex.ikk.CatalogueTestSupport.open;
import static com.zenronex.ikk.CatalogueTestSupport.openPage;
import static com.zenronex.ikk.CatalogueTestSupport.spanningRow;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.TextHttpResponseHandler;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.activity.user.fragment.UserCenterFragment;
import com.zenronex.ikk.api.request.ServiceApi;
import com.zenronex.ikk.bean.pay.PayRequest;
import com.zenronex.ikk.net.bus.CSManagerService;
import com.zenronex.ikk.pay.PayEngine;
import com.zenronex.ikk.view.dialog.CommonDialog;
import com.zenronex.ikk.view.dialog.PaySelectionDialog;

import java.util.concurrent.Callable;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.WebApiServer;

/**
 * My orders, for a signed-in user with an order placed for course 1002 with a coupon: the list and
 * the details show it; paying from the list goes through the payment choice to Alipay with the
 * coupon, which answers unpaid, so the order stays unpaid; an unpaid order can be cancelled; a
 * paid one can be refunded from its details.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    private static int accounts;

    private ServiceController<CSManagerService> service;
    private long uid;
    private long oid;

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @Before
    public void signInAndOrder() throws Exception {
        service = LiveSession.connect();
        String[] account = LiveSession.newAccount("bd-orders-" + (++accounts));
        uid = Long.parseLong(account[0]);
        LiveSession.signIn(uid, account[1]);
        final String[] claimed = new String[1];
        ServiceApi.requestCoupon(101, (int) uid, 401, new TextHttpResponseHandler() {
            public void onSuccess(int statusCode, Header[] headers, String response) {
                claimed[0] = response;
            }

            public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                claimed[0] = "";
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return claimed[0] != null;
            }
        });
        // The order the course pay page places before handing over to a payment platform.
        PayRequest order = PayEngine.createOrder(101, 1002, uid, 401);
        oid = Long.parseLong(order.getInfo());
    }

    @After
    public void close() {
        closeScreens();
        LiveSession.close(service);
    }

    private SimpleBackActivity openDetails() {
        Bundle args = new Bundle();
        args.putLong("BUNDLE_KEY_ORDER_ID", oid);
        return openPage(OrderInfoFragment.class, args, null);
    }

    private static void awaitToast(final String prefix) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                String toast = ShadowToast.getTextOfLatestToast();
                return toast != null && toast.startsWith(prefix);
            }
        });
    }

    @Test
    public void unpaidOrderIsListedAndAlipayLeavesItUnpaid() throws Exception {
        // The user centre counts the unpaid order on its orders entry.
        SimpleBackActivity center = openPage(UserCenterFragment.class, null, null);
        LiveSession.awaitText(center.findViewById(R.id.user_center_orders), "1");

        // a package order, which the list leaves out and names in a notice over its top
        long other = Long.parseLong(PayEngine.createOrder(101, 1002, uid, 0).getInfo());
        WebApiServer.store().order(other).put("order_type", 2);

        SimpleBackActivity orders = openPage(MyOrdersViewPagerFragment.class, null, null);
        View root = orders.getWindow().getDecorView();
        LiveSession.awaitText(root, "待付款");
        View notice = (View) LiveSession.awaitText(root, orders.getString(R.string.uc_order_other_type_notice)).getParent();
        shadowOf(Looper.getMainLooper()).idle();
        int[] noticeAt = new int[2], payAt = new int[2];
        notice.getLocationInWindow(noticeAt);
        LiveSession.awaitText(root, "立即支付").getLocationInWindow(payAt);
        assertTrue(noticeAt[1] + notice.getHeight() <= payAt[1]); // the notice leaves the order's row in sight
        spanningRow(LiveSession.awaitText(root, "立即支付")); // the order's row spans the list
        // the empty tabs centre their word across the page
        View empty = (View) LiveSession.awaitText(root, orders.getString(R.string.error_view_no_data)).getParent();
        assertEquals(((View) empty.getParent()).getWidth(), 2 * empty.getLeft() + empty.getWidth());

        tap(LiveSession.awaitText(root, "立即支付"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof PaySelectionDialog;
            }
        });
        Dialog pay = ShadowDialog.getLatestDialog();
        tap(pay.findViewById(R.id.order_pay_ali_container));
        tap(pay.findViewById(R.id.dialog_pay_onpay));

        awaitToast("支付失败");
        // the page's back button (its tab pages have no bar of their own) shows its picture and leaves the orders
        assertFalse(orders.findViewById(R.id.main_tab_pager).findViewById(R.id.toolbar_fragment_toolbar_container).isShown());
        TextView back = (TextView) orders.findViewById(R.id.toolbar_custom_left_btn);
        assertTrue(back.getCompoundDrawables()[0] != null);
        tap(back);
        assertTrue(orders.isFinishing());
        assertEquals(0, WebApiServer.store().order(oid).getIntValue("pay_status"));
        // the payment placed a new order with the same coupon
        assertEquals(401, WebApiServer.store().order(other + 1).getIntValue("coupon_id"));
    }

    @Test
    public void unpaidOrderIsCancelledFromItsDetails() throws Exception {
        // placed ten and a half minutes ago (the app's clock, from the sign-in's second, may lag a second)
        WebApiServer.store().order(oid).put("create_time", WebApiServer.store().order(oid).getLongValue("create_time") - 630);
        SimpleBackActivity details = openDetails();
        LiveSession.awaitText(details.getWindow().getDecorView(), "待付款");
        // The order closes 30 minutes after it was placed.
        String countdown = ((TextView) details.findViewById(R.id.order_refund_status_msg)).getText().toString();
        assertTrue(countdown, countdown.matches("订单将在19分钟[0-9]+秒后自动关闭"));

        tap(details.findViewById(R.id.order_cancel));
        CommonDialog confirm = (CommonDialog) ShadowDialog.getLatestDialog();
        // the answer that keeps the order has its word
        assertEquals(details.getString(R.string.cancel), ((TextView) confirm.findViewById(R.id.tv_cancel)).getText().toString());
        tap(confirm.findViewById(R.id.tv_delete));

        awaitToast("取消订单成功");
        assertEquals(254, WebApiServer.store().order(oid).getIntValue("order_status"));
        LiveSession.awaitText(details.getWindow().getDecorView(), "已关闭");
    }

    @Test
    public void unpaidOrderOfACourseNowFreeEnrolsFromItsDetails() throws Exception {
        long cost = WebApiServer.store().course(1002).getLongValue("cost");
        WebApiServer.store().course(1002).put("cost", 0); // the school made the course free after the order
        try {
            final SimpleBackActivity details = openDetails();
            tap(LiveSession.awaitText(details.getWindow().getDecorView(), "立即支付"));
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing();
                }
            });
            tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete)); // 立即报名
            awaitToast("报名");
            assertEquals(details.getString(R.string.free_buy_course_success), ShadowToast.getTextOfLatestToast());
            assertTrue(WebApiServer.store().isEnrolled(uid, 1002));
        } finally {
            WebApiServer.store().course(1002).put("cost", cost);
        }
    }

    @Test
    public void unpaidOrderIsCancelledFromItsRow() throws Exception {
        SimpleBackActivity orders = openPage(MyOrdersViewPagerFragment.class, null, null);
        View root = orders.getWindow().getDecorView();
        LiveSession.awaitText(root, "立即支付");
        shadowOf(Looper.getMainLooper()).idle();
        tap(LiveSession.awaitText(root, orders.getString(R.string.uc_order_cancel)));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));

        awaitToast("取消订单");
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(254, WebApiServer.store().order(oid).getIntValue("order_status"));
    }

    @Test
    public void paidOrderIsRefunded() throws Exception {
        assertTrue(WebApiServer.payOrder(oid));
        // placed two days ago
        WebApiServer.store().order(oid).put("create_time", System.currentTimeMillis() / 1000 - 2 * 86400);
        SimpleBackActivity details = openDetails();
        tap(LiveSession.awaitText(details.getWindow().getDecorView(), "申请退款"));
        SimpleBackActivity refund = open(SimpleBackActivity.class, shadowOf(details).getNextStartedActivity());
        assertEquals("79.00", ((EditText) refund.findViewById(R.id.order_refund_cost)).getText().toString());

        tap(refund.findViewById(R.id.order_refund_submit));
        assertEquals("请选择退款原因", ShadowToast.getTextOfLatestToast());
        tap(refund.findViewById(R.id.order_refund_reason2));
        ((EditText) refund.findViewById(R.id.order_refund_desc)).setText("老师没有来");
        tap(refund.findViewById(R.id.order_refund_submit));

        awaitToast("申请成功");
        assertTrue(refund.isFinishing());
        assertEquals(4097, shadowOf(refund).getResultCode());
        assertEquals(2, WebApiServer.store().order(oid).getIntValue("pay_status"));
        SimpleBackActivity refunding = openDetails();
        LiveSession.awaitText(refunding.getWindow().getDecorView(), "退款中");
        // the details name the reason chosen, as the refund page offered it
        LiveSession.awaitText(refunding.getWindow().getDecorView(), "申请退款原因: " + refunding.getString(R.string.uc_refund_reason2));
        // the 10 days before the automatic refund count from the request (a second ago at most), not from the order
        String left = ((TextView) refunding.findViewById(R.id.order_refund_status_msg)).getText().toString();
        assertTrue(left, left.matches(".*10天0小时.*"));
    }
}
