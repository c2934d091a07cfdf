package com.zenronex.ikk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TextView;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.other.H5PartyFragment;
import com.zenronex.ikk.course.catetory.fragment.CategoryFragment;
import com.zenretec.capsule.CapsuleTestSupport;
import com.zenretec.capsule.base.XkLoginHelper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The main screen as the other screens, the splash and push notifications open it: a tab by
 * index, and app links (chuankekk://?ktype=...).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivity_v2Test {

    @BeforeClass
    public static void startWebApi() {
        server.WebApiServer.start();
    }

    /** Binding hands out the services' own binders, as Android does once it has created them. */
    @Before
    public void bindServices() {
        CapsuleTestSupport.bindServices();
    }

    private MainActivity_v2 open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity_v2.class);
        return Robolectric.buildActivity(MainActivity_v2.class, intent).setup().get();
    }

    @Test
    public void opensTheTabItIsAskedFor() {
        MainActivity_v2 main = open(new Intent().putExtra("BUNDLE_KEY_SELECTED_INDEX", 2));
        assertTrue(main.findViewById(R.id.main_tab_me).isSelected());
        assertFalse(main.findViewById(R.id.main_tab_home).isSelected());

        main.findViewById(R.id.main_tab_study).performClick();
        assertTrue(main.findViewById(R.id.main_tab_study).isSelected());
        assertFalse(main.findViewById(R.id.main_tab_me).isSelected());
    }

    @Test
    public void webLinkOpensThePageAndCategoryLinkTheCategories() {
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("chuankekk://?ktype=web&nav=1&link=https%3A%2F%2Fcourses.example%2Fevent"));
        MainActivity_v2 main = open(web);
        FragmentPageBean page = shadowOf(main).getNextStartedActivity().getParcelableExtra("BUNDLE_KEY_FRAGMENT_BEAN");
        assertEquals(H5PartyFragment.class, page.getFragmentClz());
        assertEquals("https://courses.example/event", page.getBundle().getString("destUrl"));

        // Turned (rebuilt), the screen opens the link no second time, and a later channel link reaches the home tab it shows.
        ActivityController<MainActivity_v2> turned = Robolectric.buildActivity(MainActivity_v2.class,
                web.setClass(RuntimeEnvironment.getApplication(), MainActivity_v2.class)).setup();
        shadowOf(turned.get()).getNextStartedActivity();
        turned.recreate();
        assertNull(shadowOf(turned.get()).getNextStartedActivity());
        turned.newIntent(new Intent().putExtra("BUNDLE_KEY_HOME_PAGE_SUB_TAB_TYPE", "5"));
        assertEquals(1, ((ViewPager) turned.get().findViewById(R.id.xk_home_viewpager)).getCurrentItem());

        main = open(new Intent(Intent.ACTION_VIEW, Uri.parse("chuankekk://?ktype=category")));
        page = shadowOf(main).getNextStartedActivity().getParcelableExtra("BUNDLE_KEY_FRAGMENT_BEAN");
        assertEquals(CategoryFragment.class, page.getFragmentClz());
    }

    @Test
    public void meTabTurnsSignedOutOnTheMainScreen() {
        SapiAccountManager.getInstance().setSession(new SapiAccount("bdada", "bduss-ada", "Ada"));
        MainActivity_v2 main = open(new Intent().putExtra("BUNDLE_KEY_SELECTED_INDEX", 2));
        TextView name = (TextView) main.findViewById(R.id.user_member_name);
        assertEquals("Ada", name.getText().toString());

        XkLoginHelper.logout();
        assertEquals("点击登录", name.getText().toString());
        // Signed out, the tab closes its host's floating player: no delivery fails on the event bus.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EventBus")) {
            assertTrue(item.msg, item.type != Log.ERROR);
        }
    }

    @Test
    public void backTwiceLeaves() {
        MainActivity_v2 main = open(new Intent());
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
