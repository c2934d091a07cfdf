package com.zenronex.ikk;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.view.GuideView;
import com.zenronex.ikk.view.Home;
import com.zenronex.ikk.view.manager.UIManager;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.WebApiServer;

/** The old UI: MainActivity hosts the old view system, first the guide (once), later the splash view and then home. */
@RunWith(RobolectricTestRunner.class)
public class OldMainActivityTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @Test
    public void firstStartShowsTheGuide() {
        MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.isFinishing());
        assertEquals(GuideView.class, UIManager.getInstance().getCurrentView().getClass());

        // The last page's start button goes home, and the next start shows no guide.
        ViewGroup guide = (ViewGroup) UIManager.getInstance().getCurrentView().getView();
        ((ViewPager) guide.getChildAt(0)).setCurrentItem(3);
        LiveSession.find(guide, page.getString(R.string.old_guide_start)).performClick();
        assertEquals(Home.class, UIManager.getInstance().getCurrentView().getClass());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(UIManager.getInstance().getCurrentView() instanceof GuideView);
    }

    @Test
    public void laterStartsShowTheSplashThenHome() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("setting", Context.MODE_PRIVATE).edit()
                .putBoolean("is_show_guide", false).commit();
        MainActivity page = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(page.isFinishing());
        // The splash shows while the start-up work runs in the background, then home follows.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return UIManager.getInstance().getCurrentView().getClass() == Home.class;
            }
        });
        assertEquals(Home.class, UIManager.getInstance().getCurrentView().getClass());

        // 推荐 is marked in the title and in the bottom bar; its list shows the loaded courses.
        assertEquals(Color.WHITE, ((Button) page.findViewById(R.id.rl_title_search).findViewById(R.id.recom_btn)).getCurrentTextColor());
        Button bottom = (Button) page.findViewById(R.id.bottom_container).findViewById(R.id.recom_btn);
        assertEquals(page.getResources().getColor(R.color.bottom_btn_text_selected), bottom.getCurrentTextColor());
        final ListView list = (ListView) page.findViewById(R.id.home_main_listview);
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > list.getHeaderViewsCount();
            }
        });
        assertTrue(list.getChildCount() > list.getHeaderViewsCount());
    }
}
