package com.zenretec.capsule.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import com.zenronex.ikk.R;
import com.zenronex.ikk.view.empty.EmptyLayout;
import com.zenretec.capsule.CapsuleTestSupport;
import com.zenretec.capsule.api.ApiConstants;
import com.zenretec.capsule.base.BlankActivity;
import com.zenretec.capsule.download.FileDownloadProxy;
import com.zenretec.capsule.ui.activity.OfflineAudioActivity;
import com.zenretec.capsule.ui.activity.PlayHistoryActivity;
import com.zenretec.capsule.ui.fragment.bought.BoughtCourseFragment;
import com.zenretec.capsule.ui.fragment.bought.PageBoughtFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The first "my xiaoke" page and the two-tab bought-courses page, each hosted by BlankActivity as
 * the app hosts its pages: the bought courses page, the panels it opens, and the offline warning
 * when the network drops during a download.
 */
@RunWith(RobolectricTestRunner.class)
public class MyXiaokePagesTest extends CapsuleTestSupport {

    private BlankActivity host(Class<? extends Fragment> page) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        BlankActivity.start(from, page, null, null);
        BlankActivity blank = Robolectric.buildActivity(BlankActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return blank;
    }

    @Test
    public void myXiaokeShowsBoughtCoursesOpensItsPanelsAndWarnsWhenOfflineFails() {
        BlankActivity blank = host(MyXiaokeFragment.class);
        MyXiaokeFragment mine = (MyXiaokeFragment) blank.getSupportFragmentManager().findFragmentByTag("BlackActivity");
        Fragment bought = mine.getChildFragmentManager().findFragmentByTag("my_bought_course_fragment_tag");
        assertTrue(bought instanceof BoughtCourseFragment);
        assertEquals(ApiConstants.BOUGHT_COURSE_URL, bought.getArguments().getString("bundle_key_h5_url"));
        // No member data: the VIP offer shows.
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.my_xiaoke_vip_buy).getVisibility());

        mine.getView().findViewById(R.id.offline_audio_panel).performClick();
        assertEquals(OfflineAudioActivity.class.getName(), shadowOf(blank).getNextStartedActivity().getComponent().getClassName());
        mine.getView().findViewById(R.id.history_listen_panel).performClick();
        Intent history = shadowOf(blank).getNextStartedActivity();
        assertEquals(PlayHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(ApiConstants.PLAY_HISTORY, history.getStringExtra("bundle_key_h5_url"));

        // The network drops: only a download that failed in the last 5 s is worth a warning.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent lost = new Intent("android.net.conn.CONNECTIVITY_CHANGE").putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI);
        FileDownloadProxy.lastErrorTime = System.currentTimeMillis() - 60000;
        blank.sendBroadcast(lost);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        FileDownloadProxy.lastErrorTime = System.currentTimeMillis() - 3000;
        blank.sendBroadcast(lost);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络不给力，离线失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boughtCoursesSwitchBetweenTheirTwoTabsWhosePagesRecoverFromErrors() {
        BlankActivity blank = host(PageBoughtFragment.class);
        PageBoughtFragment page = (PageBoughtFragment) blank.getSupportFragmentManager().findFragmentByTag("BlackActivity");
        Fragment xiaoke = page.getChildFragmentManager().findFragmentByTag("page_bought_fragment_tab_0");
        assertEquals(ApiConstants.BOUGHT_XIAOKE_URL, xiaoke.getArguments().getString("bundle_key_h5_url"));
        assertEquals(null, page.getChildFragmentManager().findFragmentByTag("page_bought_fragment_tab_1"));
        WebView web = (WebView) xiaoke.getView().findViewById(R.id.xk_base_h5_web_view);
        // Loaded, then told it is on screen.
        assertEquals("javascript:naEvent(\"{\\\"type\\\":\\\"view\\\",\\\"detail\\\":{\\\"visible\\\":1}}\")", shadowOf(web).getLastLoadedUrl());

        View tabs = page.getView().findViewById(R.id.xk_fragment_page_bought_tabs);
        View openClassTab = ((android.view.ViewGroup) tabs).getChildAt(1);
        openClassTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment openClass = page.getChildFragmentManager().findFragmentByTag("page_bought_fragment_tab_1");
        assertEquals(ApiConstants.BOUGHT_OPEN_CLASS_URL, openClass.getArguments().getString("bundle_key_h5_url"));
        assertTrue(xiaoke.isHidden());
        assertTrue(openClassTab.isSelected());

        ((android.view.ViewGroup) tabs).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(openClass.isHidden());
        assertTrue(!xiaoke.isHidden());
        // Shown again, the page hears it is on screen.
        assertEquals("javascript:naEvent(\"{\\\"type\\\":\\\"view\\\",\\\"detail\\\":{\\\"visible\\\":1}}\")", shadowOf(web).getLastLoadedUrl());

        // A failed load shows the error, and a tap on it reloads.
        EmptyLayout error = (EmptyLayout) xiaoke.getView().findViewById(R.id.xk_base_h5_error_layout);
        shadowOf(web).getWebViewClient().onPageStarted(web, ApiConstants.BOUGHT_XIAOKE_URL, null);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no network", ApiConstants.BOUGHT_XIAOKE_URL);
        shadowOf(web).getWebViewClient().onPageFinished(web, ApiConstants.BOUGHT_XIAOKE_URL);
        assertEquals(EmptyLayout.NETWORK_ERROR, error.getErrorState());
        error.performClick();
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(web).getWebViewClient().onPageStarted(web, ApiConstants.BOUGHT_XIAOKE_URL, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, ApiConstants.BOUGHT_XIAOKE_URL);
        assertEquals(EmptyLayout.HIDE_LAYOUT, error.getErrorState());
    }
}
