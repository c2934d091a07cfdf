package com.zenretec.capsule.ui.fragment;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.MainActivity_v2;
import com.zenronex.ikk.activity.homepage.fragment.ZenronexHomeFragment;
import com.zenretec.capsule.CapsuleTestSupport;
import com.zenretec.capsule.api.ApiConstants;
import com.zenretec.capsule.base.BlankActivity;
import com.zenretec.capsule.h5interface.bridge.H5WebView;
import com.zenretec.capsule.ui.fragment.search.SearchFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The home tab of the main screen: the recommended H5 channel and the open-class channel, the
 * search box filled with the web API's hot word, and the search page it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends CapsuleTestSupport {

    @Test
    public void homeShowsItsChannelsAndTheHotWordOpensSearch() throws Exception {
        final MainActivity_v2 main = Robolectric.buildActivity(MainActivity_v2.class).setup().get();
        final HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        TabLayout tabs = (TabLayout) home.getView().findViewById(R.id.xk_home_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("推荐", tabs.getTabAt(0).getText());
        assertEquals("公开课", tabs.getTabAt(1).getText());

        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.xk_home_viewpager);
        TabH5Fragment first = (TabH5Fragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        H5WebView web = (H5WebView) first.getView().findViewById(R.id.xk_base_h5_web_view);
        // The page was loaded from its address and then told it is on screen.
        assertEquals(ApiConstants.HOME_PAGE_URL, first.getArguments().getString("bundle_key_h5_url"));
        assertEquals("javascript:naEvent(\"{\\\"type\\\":\\\"view\\\",\\\"detail\\\":{\\\"visible\\\":1}}\")", shadowOf(web).getLastLoadedUrl());
        assertTrue(((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(1) instanceof ZenronexHomeFragment);

        // Choosing the open-class tab is counted: after the tracker's 3 s, act 1038 reaches the
        // statistics server with the tab's channel type and index.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (JSONObject click : server.WebApiServer.store().stats("click")) {
                    JSONObject params = click.getJSONObject("params");
                    if ("1038".equals(params.getString("act_id")) && "homePageTab".equals(params.getString("act"))
                            && "5".equals(params.getString("type")) && "1".equals(params.getString("index"))) {
                        return true;
                    }
                }
                return false;
            }
        });

        final TextView searchBox = (TextView) home.getView().findViewById(R.id.xk_home_search_box);
        await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "History".equals(searchBox.getText().toString());
            }
        });

        home.getView().findViewById(R.id.xk_home_search_panel).performClick();
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(BlankActivity.class.getName(), search.getComponent().getClassName());
        BlankActivity.FragmentBean bean = search.getParcelableExtra("bundle_key_fragment_bean");
        assertEquals(SearchFragment.class, bean.getFragment());
        assertEquals("https://xk.example/h5/search", bean.getBundle().getString("bundle_key_h5_url"));
        assertEquals("History", bean.getBundle().getString("bundle_key_hot_word"));

        // On the search page, a backspace that leaves text keeps the reset button.
        BlankActivity page = Robolectric.buildActivity(BlankActivity.class, search).setup().get();
        android.widget.EditText query = (android.widget.EditText) page.findViewById(R.id.xk_search_box_edit_box);
        query.setText("abc");
        query.getText().delete(2, 3);
        assertTrue(page.findViewById(R.id.xk_search_box_reset_btn).getVisibility() == android.view.View.VISIBLE);
    }

    /** A fetched channel list none of whose channels has a title leaves the tabs as they are. */
    @Test
    public void channelsWithoutTitlesKeepTheTabs() {
        MainActivity_v2 main = Robolectric.buildActivity(MainActivity_v2.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        com.zenretec.capsule.api.XKApiResponse<com.zenretec.capsule.model.XkTabInfo> answer = new com.zenretec.capsule.api.XKApiResponse<com.zenretec.capsule.model.XkTabInfo>();
        answer.data = new com.zenretec.capsule.model.XkTabInfo();
        answer.data.setChannelList(java.util.Arrays.<Object>asList(java.util.Collections.singletonMap("channelType", 5)));
        new HomeFragment.TabConfigObserver(home).onNext(answer);
        assertEquals(2, ((TabLayout) home.getView().findViewById(R.id.xk_home_tabs)).getTabCount());
    }

    @Test
    public void scrollingTheHomePageDownHidesTheFloatingPlayerAndTheTopShowsIt() {
        MainActivity_v2 main = Robolectric.buildActivity(MainActivity_v2.class).setup().get();
        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().getFragments().get(0);
        ViewPager pager = (ViewPager) home.getView().findViewById(R.id.xk_home_viewpager);
        TabH5Fragment first = (TabH5Fragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        H5WebView web = (H5WebView) first.getView().findViewById(R.id.xk_base_h5_web_view);
        final java.util.List<String> shown = new java.util.ArrayList<String>();
        android.support.v4.content.LocalBroadcastManager.getInstance(main).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                shown.add(intent.getStringExtra("TYPE"));
            }
        }, new android.content.IntentFilter("INTENT_ACTION_FLOATING_VIEW_DISPLAY"));

        // Down by 200 hides; up by 10 far from the top does nothing; up by 170 shows; down by 5
        // does nothing; any move within 30 px of the top shows.
        for (int y : new int[] {200, 190, 20, 25, 22}) {
            web.scrollTo(0, y);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Arrays.asList("TYPE_HIDE", "TYPE_SHOW", "TYPE_SHOW"), shown);
    }
}
