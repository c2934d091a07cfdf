package com.zenretec.capsule.base;

import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zenronex.ikk.R;
import com.zenronex.ikk.view.empty.EmptyLayout;
import com.zenronex.ikk.wxapi.WXEntryActivity;
import com.zenretec.capsule.CapsuleTestSupport;
import com.zenretec.capsule.h5interface.bridge.H5WebView;
import com.zenretec.capsule.ui.activity.PhotoViewerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The H5 page screen: it loads its address, and the page talks to it through the JS bridge (a
 * prompt carrying [{callback, actionId, args:{action, ...}}]); answers come back as
 * javascript:callback("actionId", ...), each argument a JS string literal.
 */
@RunWith(RobolectricTestRunner.class)
public class H5V2ActivityTest extends CapsuleTestSupport {

    private static final String URL = "https://xk.example/h5/home";

    private H5V2Activity open() {
        Intent intent = new Intent(app, H5V2Activity.class).putExtras(H5V2Activity.buildArguments(URL, "小课", false, 0));
        H5V2Activity activity = Robolectric.buildActivity(H5V2Activity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    private static boolean prompt(H5WebView web, String requests) throws Exception {
        return prompt(web, URL, requests);
    }

    private static String request(int action, String args) {
        return "[{\"callback\":\"cb\",\"actionId\":\"7\",\"args\":{\"action\":" + action + args + "}}]";
    }

    @Test
    public void pageLoadsAndTheBridgeSetsTheTitleAndAnswersQueries() throws Exception {
        H5V2Activity activity = open();
        H5WebView web = (H5WebView) activity.findViewById(R.id.xk_base_h5_web_view);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        TextView title = (TextView) activity.findViewById(R.id.xk_toolbar_title);
        assertEquals("小课", title.getText().toString());

        assertTrue(prompt(web, request(4, ",\"titleName\":\"课程详情\"")));
        assertEquals("课程详情", title.getText().toString());

        assertTrue(prompt(web, request(5020, "")));
        assertEquals("javascript:cb(\"7\",\"{\\\"status\\\":\\\"0\\\"}\")", shadowOf(web).getLastLoadedUrl());
        // The page's own query, answered by the screen: the top bar's height in dp.
        assertTrue(prompt(web, request(5027, "")));
        assertEquals("javascript:cb(\"7\",\"{\\\"topBarHeight\\\":\\\"0.0\\\"}\")", shadowOf(web).getLastLoadedUrl());

        // a share whose picture name has no extension (the host has a dot) is taken
        assertTrue(prompt(web, request(5036, ",\"sharePicUrl\":\"https://images.example/xk/cover\"")));

        assertFalse(prompt(web, "hello"));
    }

    @Test
    public void bridgeOpensNewPagesAndPhotos() throws Exception {
        H5V2Activity activity = open();
        H5WebView web = (H5WebView) activity.findViewById(R.id.xk_base_h5_web_view);

        prompt(web, request(5009, ",\"jumpUrl\":\"https://xk.example/h5/vip\",\"titleName\":\"VIP\",\"toolbarType\":1"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5V2Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://xk.example/h5/vip", page.getStringExtra("bundle_key_h5_url"));
        assertEquals(1, page.getIntExtra("bundle_key_h5_toolbar_type", 0));

        prompt(web, request(5037, ",\"img\":\"https://images.example/xk/1.jpg\""));
        Intent photo = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(new ArrayList<String>(Arrays.asList("https://images.example/xk/1.jpg")), photo.getStringArrayListExtra("paths"));
    }

    @Test
    public void aFailedLoadShowsTheErrorAndIsRetried() {
        H5V2Activity activity = open();
        H5WebView web = (H5WebView) activity.findViewById(R.id.xk_base_h5_web_view);
        EmptyLayout error = (EmptyLayout) activity.findViewById(R.id.xk_base_h5_error_layout);

        shadowOf(web).getWebViewClient().onPageStarted(web, URL, null);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no network", URL);
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        assertEquals(EmptyLayout.NETWORK_ERROR, error.getErrorState());
        assertTrue(web.hasLoadError());

        // a tap on the error loads the page again
        web.loadUrl("about:blank");
        error.performClick();
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        web.loadUrl("about:blank");
        activity.loadPage(false);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onPageStarted(web, URL, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, URL);
        assertEquals(EmptyLayout.HIDE_LAYOUT, error.getErrorState());
        assertFalse(web.hasLoadError());
    }

    /** Paused and resumed in landscape (a full-screen video), the page is resumed too. */
    @Test
    public void aLandscapePagePausedAndResumedRunsAgain() {
        Intent intent = new Intent(app, H5V2Activity.class).putExtras(H5V2Activity.buildArguments(URL, "小课", false, 0));
        ActivityController<H5V2Activity> screen = Robolectric.buildActivity(H5V2Activity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        screen.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        screen.pause().resume();
        assertTrue(shadowOf((H5WebView) screen.get().findViewById(R.id.xk_base_h5_web_view)).wasOnResumeCalled());
    }

    /** A share that the user cancels in WeChat is not told to the page as shared. */
    @Test
    public void aCancelledShareIsNotToldToThePage() throws Exception {
        Intent intent = new Intent(app, H5V2Activity.class).putExtras(H5V2Activity.buildArguments(URL, "小课", false, 0));
        ActivityController<H5V2Activity> screen = Robolectric.buildActivity(H5V2Activity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        H5WebView web = (H5WebView) screen.get().findViewById(R.id.xk_base_h5_web_view);
        WXAPIFactory.setWeChatInstalled(true);
        try {
            assertTrue(prompt(web, request(5036, ",\"shareType\":2,\"shareTitle\":\"VIP\",\"shareClickUrl\":\"https://xk.example/h5/vip\"")));
            PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            shadowOf(Looper.getMainLooper()).idle();
            tap(popup.getContentView().findViewById(R.id.wechat_session));
            screen.pause();
            // the stand-in answers a cancel
            Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();
            screen.resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("share"));
        } finally {
            WXAPIFactory.setWeChatInstalled(false);
        }
    }
}
