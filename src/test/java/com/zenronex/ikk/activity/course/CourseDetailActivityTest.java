package com.zenronex.ikk.activity.course;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static com.zenronex.ikk.activity.user.LiveSession.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenronex.ikk.CatalogueTestSupport;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.FragmentPageBean;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.consult.ConsultChatFragment;
import com.zenronex.ikk.net.ChatManager;
import com.zenronex.ikk.net.message.StudyProgressUpdate;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.WebApiServer;

/** A course's page: its class list by chapter in the contents tab, asking the school, collecting it and sharing it from the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    @Before
    public void freshData() {
        CatalogueTestSupport.fresh();
    }

    @Test
    public void contentsShowCollectTogglesShareOffersChannels() throws Exception {
        // A fresh start: no chat manager yet (the messages page never opened).
        Field chats = ChatManager.class.getDeclaredField("instance");
        chats.setAccessible(true);
        chats.set(null, null);
        login(10002); // has not bought nor collected course 1004
        CourseDetailActivity.start(CatalogueTestSupport.host(), 102, 1004);
        final CourseDetailActivity page = openNext(CourseDetailActivity.class);
        final Button collect = (Button) page.findViewById(R.id.course_bottombar_collet);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page((ListView) page.findViewById(R.id.courese_list_lv)) > 0 && collect.getText().toString().equals("收藏");
            }
        });
        // The first class heads its chapter with the chapter's number in Chinese.
        ListView classes = (ListView) page.findViewById(R.id.courese_list_lv);
        View first = ((HeaderViewListAdapter) classes.getAdapter()).getWrappedAdapter().getView(0, null, classes);
        assertEquals("一、 Screens", ((TextView) first.findViewById(R.id.course_label_tv)).getText().toString());
        // Its live class is flagged 直播 and shows that it is over.
        View live = ((HeaderViewListAdapter) classes.getAdapter()).getWrappedAdapter().getView(2, null, classes);
        assertEquals("直播", ((TextView) live.findViewById(R.id.course_flag_tv)).getText().toString());
        assertEquals("已结束", ((TextView) live.findViewById(R.id.course_time_tv)).getText().toString());
        // No class is on air, so the live bar above the list takes no room: the first class starts at its top.
        assertEquals(0, classes.getChildAt(1 - classes.getFirstVisiblePosition()).getTop());

        // 批量下载 lies clear of the tab strip; a tap on 课外 turns to its page.
        Rect batch = new Rect(), tabs = new Rect();
        page.findViewById(R.id.course_batch_offline).getGlobalVisibleRect(batch);
        ViewGroup strip = (ViewGroup) page.findViewById(R.id.sliding_tabs);
        strip.getGlobalVisibleRect(tabs);
        assertFalse(Rect.intersects(batch, tabs));
        CatalogueTestSupport.tap(((ViewGroup) strip.getChildAt(0)).getChildAt(2));
        assertEquals(2, ((ViewPager) page.findViewById(R.id.main_tab_pager)).getCurrentItem());

        // 咨询 offers its two ways by word; a tap on 在线咨询 opens the chat with the school.
        CatalogueTestSupport.tap(page.findViewById(R.id.course_bottombar_conslut));
        await(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow ways = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return ways != null && ways.isShowing();
            }
        });
        View ways = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("电话咨询", ((TextView) ways.findViewById(R.id.pop_consult_select_telephone)).getText().toString());
        CatalogueTestSupport.tap(find(ways, "在线咨询"));
        Intent chatPage = shadowOf(page).getNextStartedActivity();
        FragmentPageBean chat = chatPage.getParcelableExtra("BUNDLE_KEY_FRAGMENT_BEAN");
        assertEquals(ConsultChatFragment.class, chat.getFragmentClz());
        Robolectric.buildActivity(SimpleBackActivity.class, chatPage).setup().pause().stop().destroy();

        // 电话咨询 opens the dialog for the number, its input and buttons in words.
        CatalogueTestSupport.tap(page.findViewById(R.id.course_bottombar_conslut));
        await(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow ways = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return ways != null && ways.isShowing();
            }
        });
        CatalogueTestSupport.tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "电话咨询"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        Dialog phone = ShadowDialog.getLatestDialog();
        assertEquals("请输入手机号或QQ号", ((TextView) phone.findViewById(R.id.phone_number_editer)).getHint().toString());
        assertEquals("开始咨询", ((TextView) phone.findViewById(R.id.tv_consult)).getText().toString());
        assertEquals("取消", ((TextView) phone.findViewById(R.id.tv_cancel)).getText().toString());
        phone.dismiss();

        collect.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return collect.getText().toString().equals("已收藏");
            }
        });

        page.findViewById(R.id.course_bottombar_shared).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow channels = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                return channels != null && channels.isShowing();
            }
        });
    }

    @Test
    public void turningGivesThePlayerTheWholeScreen() throws Exception {
        CourseDetailActivity.start(CatalogueTestSupport.host(), 102, 1004);
        ActivityController<CourseDetailActivity> controller = Robolectric.buildActivity(CourseDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        final CourseDetailActivity page = controller.get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page((ListView) page.findViewById(R.id.courese_list_lv)) > 0;
            }
        });
        // The page turns in place, as its onConfigurationChanged expects; the player fills the window and 批量下载 is gone from sight.
        RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
        controller.configurationChange(page.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get() == page);
        Rect player = new Rect();
        page.findViewById(R.id.course_player_container).getGlobalVisibleRect(player);
        assertEquals(new Rect(0, 0, 470, 320), player);
        assertFalse(page.findViewById(R.id.course_batch_offline).getGlobalVisibleRect(new Rect()));
    }

    @Test
    public void freeCourseJoinsFromItsPage() throws Exception {
        login(10002); // has not joined free course 1003, which 640 students study
        CourseDetailActivity.start(CatalogueTestSupport.host(), 102, 1003);
        final CourseDetailActivity page = openNext(CourseDetailActivity.class);
        final Button join = (Button) page.findViewById(R.id.course_bottombar_study);
        await(100, new Callable<Boolean>() { // and laid out where the finger goes
            public Boolean call() {
                return join.getText().toString().equals("免费参与") && join.isShown() && !join.getRootView().isLayoutRequested();
            }
        });
        // The player starts on the first class, and the list marks it as playing; a tap on the second class moves the mark there.
        final ListView classes = (ListView) page.findViewById(R.id.courese_list_lv);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page(classes) == 3 && playing(classes).contains(true);
            }
        });
        assertEquals(Arrays.asList(true, false, false), playing(classes));
        classes.setSelection(2); // scrolled to the second class
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return !classes.isLayoutRequested() && classes.getFirstVisiblePosition() == 2;
            }
        });
        CatalogueTestSupport.tap(classes.getChildAt(2 - classes.getFirstVisiblePosition()).findViewById(R.id.course_content_rl));
        assertEquals(Arrays.asList(false, true, false), playing(classes));
        CatalogueTestSupport.tap(join);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page.getString(R.string.free_buy_course_success).equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(WebApiServer.store().isEnrolled(10002, 1003));
    }

    @Test
    public void classesShowAfterDetailsCameInTheBackground() throws Exception {
        CourseDetailActivity.start(CatalogueTestSupport.host(), 102, 1003);
        ActivityController<CourseDetailActivity> controller;
        // the stand-in answers the details once its data is free: after the page went to the background
        synchronized (WebApiServer.store()) {
            controller = Robolectric.buildActivity(CourseDetailActivity.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            // a progress message for the course before its classes came passes by
            StudyProgressUpdate progress = new StudyProgressUpdate();
            progress.setCourseId(1003);
            progress.setStudentId(102);
            Map<String, Object> arg = new HashMap<String, Object>();
            arg.put("resultData", progress);
            controller.get().ansnet(null, 67371087, arg);
            controller.pause().saveInstanceState(new Bundle()).stop();
        }
        final CourseDetailActivity page = controller.get();
        final Button join = (Button) page.findViewById(R.id.course_bottombar_study);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return join.getText().toString().equals("免费参与");
            }
        });
        // back in front, it shows the classes
        controller.restart().resume();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page((ListView) page.findViewById(R.id.courese_list_lv)) == 3;
            }
        });
    }

    /** Which classes the list shows in the playing class's green. */
    private static List<Boolean> playing(ListView classes) {
        ListAdapter rows = ((HeaderViewListAdapter) classes.getAdapter()).getWrappedAdapter();
        List<Boolean> marks = new ArrayList<Boolean>();
        for (int i = 0; i < rows.getCount(); i++) {
            TextView title = (TextView) rows.getView(i, null, classes).findViewById(R.id.course_title_tv);
            marks.add(title.getCurrentTextColor() == Color.parseColor("#19a97b"));
        }
        return marks;
    }

    private static int page(ListView classes) {
        return classes == null || classes.getAdapter() == null ? 0
                : ((HeaderViewListAdapter) classes.getAdapter()).getWrappedAdapter().getCount();
    }
}
