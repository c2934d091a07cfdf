package com.zenronex.ikk.activity.other;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.awaitRows;
import static com.zenronex.ikk.CatalogueTestSupport.closeScreens;
import static com.zenronex.ikk.CatalogueTestSupport.openPage;
import static com.zenronex.ikk.CatalogueTestSupport.spanningRow;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.dao.WatchHistoryDao;
import com.zenronex.ikk.db.model.WatchHistoryCourse;
import com.zenronex.ikk.net.bus.CSManagerService;

import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.WebApiServer;

/**
 * The user centre's other pages: boutique apps from the web API, the watch history kept by the
 * player, the gift-pack promotion whose courses a signed-in user claims, and the H5 party page,
 * which signs the user into the web page through the live server's token.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherPagesTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @After
    public void closePages() {
        closeScreens();
    }

    @Test
    public void boutiqueAppsAreListedWithPricesAndOpenTheirPage() throws Exception {
        SimpleBackActivity apps = openPage(BoutiqueAppFragment.class, new Bundle(), null);
        View root = apps.getWindow().getDecorView();
        LiveSession.awaitText(root, "免费");
        LiveSession.awaitText(root, "￥6.00");

        spanningRow(LiveSession.awaitText(root, "Word Cards")).performClick();
        Intent page = shadowOf(apps).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://courses.example/app/1.html", page.getDataString());
    }

    @Test
    public void watchHistoryListsWhatThePlayerRecordedAndOpensTheCourse() throws Exception {
        WatchHistoryDao records = new WatchHistoryDao(RuntimeEnvironment.getApplication());
        // As the player keeps them (no update time of its own): Java watched last.
        records.addCourseHistory(new WatchHistoryCourse(1001, "IELTS",
                null, "Li Ming", 101, 3, 0, 5, "IELTS Speaking", null, "2", 0, 0, "Part 2"));
        Thread.sleep(5);
        records.addCourseHistory(new WatchHistoryCourse(1003, "Java",
                null, "Li Ming", 102, 3, 0, 5, "Java Basics", null, "1", 0, 0, "Part 1"));
        SimpleBackActivity history = openPage(WatchHistoryFragment.class, new Bundle(), null);
        View root = history.getWindow().getDecorView();
        // The course watched last comes first.
        LiveSession.awaitText(root, "Java Basics");
        assertEquals("Java Basics", ((TextView) ((RecyclerView) history.findViewById(R.id.recycleView)).getChildAt(0)
                .findViewById(R.id.watch_history_course_name)).getText().toString());

        // 编辑, a row ticked, 删除 and 删除: the row goes and so does edit mode (title 编辑, no bar).
        TextView edit = (TextView) history.findViewById(R.id.toolbar_custom_right_right_btn);
        LiveSession.awaitText(root, "Java Basics");
        tap(edit);
        tap(spanningRow(LiveSession.awaitText(root, "Java Basics")));
        tap(history.findViewById(R.id.editable_handle_select));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        awaitRows(history, 1);
        assertEquals(history.getString(R.string.edit), edit.getText().toString());
        assertFalse(history.findViewById(R.id.editable_handle_select).isShown());

        spanningRow(LiveSession.awaitText(root, "IELTS Speaking")).performClick();
        Intent course = shadowOf(history).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());

        // 全选 and 删除 empty the list and leave edit mode alike.
        tap(edit);
        tap(history.findViewById(R.id.editable_all_select));
        tap(history.findViewById(R.id.editable_handle_select));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete));
        awaitRows(history, 0);
        assertEquals(history.getString(R.string.edit), edit.getText().toString());
        assertFalse(history.findViewById(R.id.editable_handle_select).isShown());
    }

    @Test
    public void signedInUserClaimsAGiftPackCourse() throws Exception {
        ServiceController<CSManagerService> service = LiveSession.connect();
        String[] account = LiveSession.newAccount("bd-gift-1");
        LiveSession.signIn(Long.parseLong(account[0]), account[1]);
        SimpleBackActivity promotion = openPage(SalesPromotionCourseListFragment.class, new Bundle(), null);
        final ListView courses = (ListView) promotion.findViewById(R.id.sales_course_list_view);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return courses.getAdapter() != null && courses.getAdapter().getCount() > 2;
            }
        });

        // The row of the second pack course, 1005; the first one, 1003, may show as owned by an
        // earlier sign-in.
        View row = courses.getAdapter().getView(2, null, courses);
        assertEquals("Watercolour Weekend", ((TextView) row.findViewById(R.id.course_name)).getText().toString());
        row.findViewById(R.id.item_sales_buy).performClick();

        LiveSession.awaitText(promotion.getWindow().getDecorView(), "领取成功");
        // The claimed row shows the claimed button, which takes no more taps.
        View button = courses.getAdapter().getView(2, null, courses).findViewById(R.id.item_sales_buy);
        assertEquals(promotion.getResources().getDrawable(R.drawable.item_sales_buyed, null).getConstantState(),
                button.getBackground().getConstantState());
        assertFalse(button.hasOnClickListeners());
        closePages();
        LiveSession.close(service);
    }

    @Test
    public void h5PartySignsTheUserIntoThePageFirst() throws Exception {
        ServiceController<CSManagerService> service = LiveSession.connect();
        final String[] account = LiveSession.newAccount("Ada & Bo");
        LiveSession.signIn(Long.parseLong(account[0]), account[1]);
        Bundle args = new Bundle();
        args.putString("title", "Summer offers");
        args.putString("destUrl", "https://courses.example/album/302.html");
        SimpleBackActivity party = openPage(H5PartyFragment.class, args, null);

        final WebView page = (WebView) party.findViewById(R.id.wv_party_container);
        await(new Callable<Boolean>() {
            public Boolean call() {
                String url = shadowOf(page).getLastLoadedUrl();
                return url != null && url.startsWith("https://account.example/login/location/?uid=" + account[0] + "&token=");
            }
        });
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&username=Ada+%26+Bo&returl=https%3A%2F%2Fcourses.example%2Falbum%2F302.html"));
        closePages();
        LiveSession.close(service);
    }

    /** The party page's own calls: the page's share info reaches the share, a coupon asked for signed out is claimed after the sign-in, back walks the page's history before it leaves. */
    @Test
    public void h5PartySharesThePagesInfoAndClaimsACouponAfterSignIn() throws Exception {
        ServiceController<CSManagerService> service = LiveSession.connect();
        Bundle args = new Bundle();
        args.putString("destUrl", "https://courses.example/album/302.html");
        SimpleBackActivity party = openPage(H5PartyFragment.class, args, null);
        final WebView page = (WebView) party.findViewById(R.id.wv_party_container);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "https://courses.example/album/302.html".equals(shadowOf(page).getLastLoadedUrl());
            }
        });
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://courses.example/album/302.html", null);
        Object bridge = shadowOf(page).getJavascriptInterface("h5Party");
        Method share = bridge.getClass().getMethod("share", String.class);
        share.setAccessible(true);
        share.invoke(bridge, "{\"shareTitle\":\"Code\",\"shareContent\":\"Free\",\"shareUrl\":\"https://courses.example/album/302\"}");
        tap(party.findViewById(R.id.toolbar_custom_right_right_btn));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.copy_link));
        assertEquals("https://courses.example/album/302", ((ClipboardManager) party.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText());

        SapiAccountManager.getInstance().setLoginAnswer(new SapiAccount("bdben", "bduss-ben", "ben"));
        Method coupon = bridge.getClass().getMethod("getCoupon", long.class, long.class, long.class);
        coupon.setAccessible(true);
        coupon.invoke(bridge, 101L, 1001L, 401L);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "领取成功，赶紧购买课程享受优惠吧！".equals(ShadowToast.getTextOfLatestToast());
            }
        });

        shadowOf(page).pushEntryToHistory("https://courses.example/album/302.html");
        shadowOf(page).pushEntryToHistory("https://courses.example/album/303.html");
        party.onBackPressed();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertFalse(party.isFinishing());
        party.onBackPressed();
        assertTrue(party.isFinishing());
        closePages();
        LiveSession.close(service);
    }

    /** The page's bridge tells who is signed in to the app's own pages only, not to another site that a link leads to. */
    @Test
    public void h5PartyTellsTheUserOnlyToItsOwnPages() throws Exception {
        ServiceController<CSManagerService> service = LiveSession.connect();
        LiveSession.signIn(10001, "secret1");
        Bundle args = new Bundle();
        args.putString("destUrl", "https://courses.example/album/302.html");
        WebView page = (WebView) openPage(H5PartyFragment.class, args, null).findViewById(R.id.wv_party_container);
        Object bridge = shadowOf(page).getJavascriptInterface("h5Party");
        Method uid = bridge.getClass().getMethod("getLoginUID");
        uid.setAccessible(true);
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://courses.example/album/302.html", null);
        assertEquals(10001L, uid.invoke(bridge));
        shadowOf(page).getWebViewClient().onPageStarted(page, "https://news.example/today.html", null);
        assertEquals(0L, uid.invoke(bridge));
        closePages();
        LiveSession.close(service);
    }
}
