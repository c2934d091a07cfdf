package com.zenretec.capsule.base;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenronex.ikk.AppConfig;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.dao.WatchHistoryDao;
import com.zenronex.ikk.db.model.WatchHistoryCourse;
import com.zenronex.ikk.utils.Md5Util;
import com.zenretec.capsule.CapsuleTestSupport;
import com.zenretec.capsule.h5interface.bridge.H5WebView;
import com.zenretec.capsule.ui.activity.PlayHistoryActivity;
import com.zenretec.capsule.ui.activity.feedback.FeedbackFaqActivity;
import com.zenretec.capsule.view.ConfirmDialog2;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The JS bridge of the H5 pages: the host page's own actions (title, share button, back) and the
 * shared dispatcher's actions (queries answered through the callback, pages opened, the alert
 * whose choice goes back to the page as a naEvent).
 */
@RunWith(RobolectricTestRunner.class)
public class H5BridgeTest extends CapsuleTestSupport {

    private static final String URL = "https://xk.example/h5/course";

    private H5Activity open() {
        Intent intent = new Intent(app, H5Activity.class).putExtra("bundle_key_h5_url", URL).putExtra("bundle_key_h5_title", "课程");
        H5Activity activity = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    /** The page's prompt with one request; returns what the page was sent back last. */
    private static String prompt(H5WebView web, int action, String args) throws Exception {
        assertTrue(prompt(web, URL, "[{\"callback\":\"cb\",\"actionId\":\"7\",\"args\":{\"action\":" + action + args + "}}]"));
        return shadowOf(web).getLastLoadedUrl();
    }

    /** The text that the page's cb gets with the action id 7, each argument read as a JS string literal. */
    private static String argument(String js) throws Exception {
        Matcher m = Pattern.compile("javascript:cb\\((.*)\\)").matcher(js);
        assertTrue(js, m.matches());
        JSONArray args = new JSONArray("[" + m.group(1) + "]");
        assertEquals("7", args.getString(0));
        return args.getString(1);
    }

    private static JSONObject answer(String js) throws Exception {
        return new JSONObject(argument(js));
    }

    @Test
    public void hostPageSetsItsTitleShowsTheShareButtonAndGoesBack() throws Exception {
        H5Activity page = open();
        H5WebView web = (H5WebView) page.findViewById(R.id.xk_base_h5_web_view);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        TextView title = (TextView) page.findViewById(R.id.xk_toolbar_custom_title);
        assertEquals("课程", title.getText().toString());

        prompt(web, 4, ",\"titleName\":\"课程详情\"");
        assertEquals("课程详情", title.getText().toString());
        // An empty title keeps the one shown.
        prompt(web, 4, "");
        assertEquals("课程详情", title.getText().toString());

        View share = page.findViewById(R.id.xk_toolbar_custom_right_btn);
        assertEquals(View.GONE, share.getVisibility());
        prompt(web, 108, ",\"shareTitle\":\"小课\"");
        assertEquals(View.VISIBLE, share.getVisibility());

        // Without a course there is nothing to take offline.
        prompt(web, 105, "");
        assertEquals(null, page.getSupportFragmentManager().findFragmentByTag("batchofflineframent"));

        prompt(web, 16, "");
        assertTrue(page.isFinishing());
    }

    @Test
    public void dispatcherAnswersQueriesThroughTheCallback() throws Exception {
        H5Activity page = open();
        final H5WebView web = (H5WebView) page.findViewById(R.id.xk_base_h5_web_view);

        JSONObject params = answer(prompt(web, 5000, ""));
        String common = params.getString("commonParams");
        assertTrue(common, common.startsWith("uid=0&from=" + AppConfig.appId + "&ua="));
        Matcher sign = Pattern.compile(".*&signCuid=([0-9a-f]+)&timestamp=(\\d+)$").matcher(common);
        assertTrue(common, sign.matches());
        assertEquals(Md5Util.md5Hex("1193" + AppConfig.accessToken + sign.group(2) + "YOUR_SIGN_KEY"), sign.group(1));

        JSONObject state = answer(prompt(web, 5013, ""));
        assertEquals(0, state.getInt("isPlay"));

        assertEquals("0", answer(prompt(web, 5020, "")).getString("status"));

        // No watch history: the page is sent "null".
        prompt(web, 5031, ",\"count\":5");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl().startsWith("javascript:cb(\"7\",\"null");
            }
        });
        assertEquals("javascript:cb(\"7\",\"null\")", shadowOf(web).getLastLoadedUrl());

        // Unknown actions are confirmed but answered by nothing.
        assertEquals("javascript:cb(\"7\",\"null\")", prompt(web, 9999, ""));

        // A course name with a quote in it reaches the page as it is.
        WatchHistoryDao history = new WatchHistoryDao(app);
        history.addCourseHistory(new WatchHistoryCourse(1001, "IELTS", null, "Li Ming", 101, 3, 0, 5, "Tom's IELTS", null, "2", 0, 0, "Part 2"));
        prompt(web, 5031, ",\"count\":5");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !shadowOf(web).getLastLoadedUrl().endsWith("null\")");
            }
        });
        history.deleteAll();
        assertEquals("Tom's IELTS", new JSONArray(argument(shadowOf(web).getLastLoadedUrl())).getJSONObject(0).getString("courseName"));
    }

    @Test
    public void dispatcherOpensPagesAndReportsTheAlertsChoice() throws Exception {
        H5Activity page = open();
        H5WebView web = (H5WebView) page.findViewById(R.id.xk_base_h5_web_view);

        prompt(web, 5029, ",\"courseId\":\"101\"");
        Intent course = shadowOf(page).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(101L, course.getLongExtra("BUNDLE_KEY_COURSEID", -1));

        prompt(web, 5018, ",\"type\":\"zenronex\"");
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(MainActivity_v2.class.getName(), home.getComponent().getClassName());
        assertEquals(0, home.getIntExtra("BUNDLE_KEY_SELECTED_INDEX", -1));
        assertEquals("5", home.getStringExtra("BUNDLE_KEY_HOME_PAGE_SUB_TAB_TYPE"));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        prompt(web, 5015, ",\"url\":\"https://xk.example/h5/history\"");
        Intent history = shadowOf(page).getNextStartedActivity();
        assertEquals(PlayHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("https://xk.example/h5/history", history.getStringExtra("bundle_key_h5_url"));

        prompt(web, 116, "");
        assertEquals(FeedbackFaqActivity.class.getName(),
                app.getPackageManager().resolveActivity(shadowOf(page).getNextStartedActivity(), 0).activityInfo.name);

        prompt(web, 107, ",\"title\":\"确定吗\",\"leftStr\":\"取消\",\"rightStr\":\"好\"");
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("确定吗", ((TextView) alert.findViewById(R.id.common_alert_dialog_content)).getText().toString());
        alert.findViewById(R.id.common_alert_dialog_button_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:naEvent(\"{\\\"type\\\":\\\"confirmclick\\\",\\\"detail\\\":{\\\"options\\\":\\\"right\\\"}}\")", shadowOf(web).getLastLoadedUrl());
        assertFalse(alert.isShowing());
    }

    @Test
    public void joiningACoursesGroupNeedsTheCourseBought() throws Exception {
        H5Activity page = open();
        H5WebView web = (H5WebView) page.findViewById(R.id.xk_base_h5_web_view);

        prompt(web, 5024, ",\"isBuy\":1,\"key\":\"g42\"");
        Intent group = shadowOf(page).getNextStartedActivity();
        assertTrue(group.getDataString(), group.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(group.getDataString().endsWith("%26k%3Dg42"));

        prompt(web, 5024, ",\"isBuy\":0,\"courseTitle\":\"晨读\",\"url\":\"https://xk.example/h5/order?courseId=xk101\"");
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("购买课程《晨读》后才可以入该群", ((TextView) offer.findViewById(R.id.confirm_dialog_title)).getText().toString());
        offer.findViewById(R.id.confirm_dialog_ok).performClick();
        Intent order = shadowOf(page).getNextStartedActivity();
        assertEquals(H5V2Activity.class.getName(), order.getComponent().getClassName());
        assertEquals("https://xk.example/h5/order?courseId=xk101", order.getStringExtra("bundle_key_h5_url"));
        assertEquals("订单详情", order.getStringExtra("bundle_key_h5_title"));
    }

    /** The page's plain confirm dialog opens: with no listener set it shows its title alone, no buttons. */
    @Test
    public void thePlainConfirmDialogOpens() throws Exception {
        ConfirmDialog2 dialog = new ConfirmDialog2(open()) {
        };
        dialog.show();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.confirm_dialog_ok).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.confirm_dialog_button_divider).getVisibility());
    }
}
