package com.zenronex.ikk.activity.homepage.fragment;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.closeScreens;
import static com.zenronex.ikk.CatalogueTestSupport.fresh;
import static com.zenronex.ikk.CatalogueTestSupport.host;
import static com.zenronex.ikk.CatalogueTestSupport.login;
import static com.zenronex.ikk.CatalogueTestSupport.open;
import static com.zenronex.ikk.CatalogueTestSupport.openPage;
import static com.zenronex.ikk.CatalogueTestSupport.spanningRow;
import static com.zenronex.ikk.CatalogueTestSupport.tap;
import static com.zenronex.ikk.activity.user.LiveSession.awaitText;
import static com.zenronex.ikk.activity.user.LiveSession.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.pullToRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrira.doyao.skeleton.bean.home.IndividuationTag;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.FragmentPageBean;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.course.CourseDetailActivity;
import com.zenronex.ikk.activity.homepage.fragment.adapter.HomeAdapter;
import com.zenronex.ikk.activity.other.GeneIndiFragment;
import com.zenronex.ikk.activity.other.H5PartyFragment;
import com.zenronex.ikk.bean.home.HomeModule;
import com.zenronex.ikk.bus.BusHolder;
import com.zenronex.ikk.view.customv2.HomeIndiCourseBar;
import com.zenretec.capsule.base.BlankActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.WebApiServer;

/**
 * The home tab's course channel and the lists it leads to, loaded from the web API stand-in: the
 * modules of the home page, its entries and its reloads, the high-praise list, the special topics
 * and one topic's courses, and the older home page with its recommendations; each course opens its
 * detail page.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    @BeforeClass
    public static void startServer() {
        WebApiServer.start();
    }

    @After
    public void closePages() {
        closeScreens();
    }

    /** Clicks the view or the nearest of its parents that takes clicks (a list row or a card). */
    private static void click(View view) {
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void assertOpensCourse(SimpleBackActivity page, long courseId) {
        Intent course = shadowOf(page).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(courseId, course.getLongExtra("BUNDLE_KEY_COURSEID", 0));
    }

    /** Taps the text until a page opens: each part of the channel that arrives rebinds the rows and drops a pending click. */
    private static void tapUntilOpened(final SimpleBackActivity page, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                if (shadowOf(page).peekNextStartedActivity() != null) return true;
                View view = find(page.getWindow().getDecorView(), text);
                if (view != null) tap(view);
                return false;
            }
        });
    }

    /** Drags a finger down the list by the given distance and lets go. */
    private static void pull(View list, float distance) {
        long t = SystemClock.uptimeMillis();
        float[] ys = {100, 100 + distance / 2, 100 + distance, 100 + distance};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        }
    }

    private static void awaitReloaded(final pullToRefreshLayout list) throws Exception {
        assertTrue(list.isRefreshing());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !list.isRefreshing();
            }
        });
    }

    @Test
    public void homeChannelShowsItsModulesReloadsAndOpensACourseAndItsEntries() throws Exception {
        final SimpleBackActivity home = openPage(ZenronexHomeFragment.class, new Bundle(), null);
        View root = home.getWindow().getDecorView();
        final RecyclerView rows = (RecyclerView) home.findViewById(R.id.recycleView);

        // A short pull does nothing; one past the head reloads the channel, as do saved interest tags.
        pullToRefreshLayout list = (pullToRefreshLayout) home.findViewById(R.id.srl_refresh);
        pull(list, 20);
        assertFalse(list.isRefreshing());
        pull(list, 600);
        assertNotNull(awaitText(list, "正在为您生成个性化内容"));
        awaitReloaded(list);
        BusHolder.getEventBus().post(new BusHolder.BusEvent(100));
        // One task at a time: an idle could take the reply in the same round as the delayed start.
        while (!list.isRefreshing()) shadowOf(Looper.getMainLooper()).runOneTask();
        awaitReloaded(list);

        click(awaitText(root, "全部分类"));
        assertEquals(BlankActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // The recommended module (seed: 1001, 1003, 1004): each course has its height and takes a tap.
        tapUntilOpened(home, "Android Apps in Practice");
        assertOpensCourse(home, 1004);
        // A course's picture leaves its name, count and price on the screen with it.
        assertTrue(home.findViewById(R.id.hot_course1).getHeight() < rows.getHeight());

        // The special topics' pictures lie side by side, none over another.
        final ViewGroup[] topics = new ViewGroup[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                topics[0] = (ViewGroup) home.findViewById(R.id.best_qp_list_view);
                if (topics[0] == null) rows.scrollBy(0, 100);
                return topics[0] != null && topics[0].getChildCount() > 1;
            }
        });
        assertTrue(topics[0].getChildAt(1).getLeft() >= topics[0].getChildAt(0).getRight());

        // Without tags the header asks to turn them on; a tap on its 开启 opens the tag page.
        ((LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(2, 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        tapUntilOpened(home, "开启");
        FragmentPageBean tags = shadowOf(home).getNextStartedActivity().getParcelableExtra("BUNDLE_KEY_FRAGMENT_BEAN");
        assertEquals(GeneIndiFragment.class, tags.getFragmentClz());
    }

    @Test
    public void deletingTheLastTagReloadsTheChannel() throws Exception {
        fresh();
        login(10001);
        WebApiServer.store().tagsOf("10001").remove(1); // Java (3) is her one tag left
        final SimpleBackActivity home = openPage(ZenronexHomeFragment.class, new Bundle(), null);
        final RecyclerView rows = (RecyclerView) home.findViewById(R.id.recycleView);
        final HomeAdapter modules = (HomeAdapter) rows.getAdapter();
        awaitChannel(modules, "-100 2 4 3 5 ");
        ((LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(indexOf(modules, 5), 0); // the tag's module
        final View[] delete = new View[1];
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return (delete[0] = find(rows, "删除")) != null;
            }
        });
        tap(delete[0]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The channel comes again without tag modules, asking to turn tags on.
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return channel(modules).contains(" -98 ");
            }
        });
        assertEquals("成功删除基因！", ShadowToast.getTextOfLatestToast());
        assertTrue(WebApiServer.store().tagsOf("10001").isEmpty());
    }

    /** The channel's module types in order, without the courses liked most (6, 7): their answer may come before or after the channel's. */
    private static String channel(HomeAdapter modules) {
        StringBuilder types = new StringBuilder();
        for (HomeModule module : modules.getData()) {
            if (module.type != 6 && module.type != 7) types.append(module.type).append(' ');
        }
        return types.toString();
    }

    private static void awaitChannel(final HomeAdapter modules, final String types) throws Exception {
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                return channel(modules).equals(types);
            }
        });
    }

    private static int indexOf(HomeAdapter modules, int type) {
        int at = 0;
        while (modules.getData().get(at).type != type) at++;
        return at;
    }

    /** Deletes the tag module of the name, the index-th row of the channel, and waits until it is gone. */
    private static void deleteTag(final RecyclerView rows, int index, final String name) throws Exception {
        ((LinearLayoutManager) rows.getLayoutManager()).scrollToPositionWithOffset(index, 0);
        final View[] bar = new View[1];
        await(100, new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < rows.getChildCount() && !rows.isLayoutRequested(); i++) {
                    TextView label = (TextView) rows.getChildAt(i).findViewById(R.id.indi_lable);
                    if (label != null && label.getText().toString().contains("【" + name + "】")) bar[0] = rows.getChildAt(i);
                }
                return bar[0] != null;
            }
        });
        final int count = rows.getAdapter().getItemCount();
        tap(bar[0].findViewById(R.id.indi_delect_bnt));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getItemCount() == count - 1;
            }
        });
    }

    @Test
    public void deletedTagModulesLeaveTheOthers() throws Exception {
        fresh();
        login(10001);
        WebApiServer.store().tagsOf("10001").add(5); // IELTS, Java and Painting
        SimpleBackActivity home = openPage(ZenronexHomeFragment.class, new Bundle(), null);
        RecyclerView rows = (RecyclerView) home.findViewById(R.id.recycleView);
        final HomeAdapter modules = (HomeAdapter) rows.getAdapter();
        awaitChannel(modules, "-100 2 4 3 5 5 5 "); // the three tag modules
        await(100, new Callable<Boolean>() { // and the courses liked most, so that no row comes in while a tag goes
            public Boolean call() {
                return modules.getData().size() > 7;
            }
        });
        deleteTag(rows, indexOf(modules, 5) + 1, "Java");
        deleteTag(rows, indexOf(modules, 5) + 1, "Painting");
        assertEquals("-100 2 4 3 5 ", channel(modules)); // IELTS's module stays
    }

    private static IndividuationTag tag(int id, String name) {
        IndividuationTag tag = new IndividuationTag();
        tag.setTagId(id);
        tag.setTagName(name);
        return tag;
    }

    @Test
    public void aTagModuleBoundBackToALoadedTagShowsItsCourses() throws Exception {
        HomeIndiCourseBar bar = new HomeIndiCourseBar(host());
        final View courses = bar.findViewById(R.id.indi_courses_container);
        bar.loadData(tag(3, "Java"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return courses.getVisibility() == View.VISIBLE;
            }
        });
        // The list binds the module to another tag, then back before that tag's courses come.
        bar.loadData(tag(1, "IELTS"));
        bar.loadData(tag(3, "Java"));
        assertEquals(View.VISIBLE, courses.getVisibility());
        assertEquals(View.GONE, bar.findViewById(R.id.indi_loading_container).getVisibility());
    }

    @Test
    public void highPraiseListOpensItsCourses() throws Exception {
        Bundle args = new Bundle();
        args.putInt("LISTTYPE", 0);
        args.putInt("TAGID", 0);
        SimpleBackActivity list = openPage(CoursesListFragment.class, args, "High praise");
        // Only 1003 has a praising vote in the seed.
        click(awaitText(list.getWindow().getDecorView(), "Java from Zero"));
        assertOpensCourse(list, 1003);
        RecyclerView courses = (RecyclerView) list.findViewById(R.id.recycleView);
        assertEquals(courses.getWidth(), courses.getChildAt(0).getWidth()); // rows span the list, so a tap anywhere on one opens it
    }

    @Test
    public void specialTopicsOpenTheTopicAndItsCourses() throws Exception {
        SimpleBackActivity topics = openPage(QualityProjectFragment.class, new Bundle(), "Topics");
        tap(spanningRow(awaitText(topics.getWindow().getDecorView(), "Paint on the weekend")));
        Intent next = shadowOf(topics).getNextStartedActivity();
        FragmentPageBean bean = next.getParcelableExtra("BUNDLE_KEY_FRAGMENT_BEAN");
        assertEquals(ProjectCourseListFragment.class, bean.getFragmentClz());
        assertEquals("303", bean.getBundle().getString("albumID"));

        SimpleBackActivity topic = open(SimpleBackActivity.class, next);
        click(awaitText(topic.getWindow().getDecorView(), "Watercolour Weekend"));
        assertOpensCourse(topic, 1005);
    }

    @Test
    public void olderHomePageOpensRecommendationsTheirFullListAndTopics() throws Exception {
        SimpleBackActivity home = openPage(HomeFragment.class, new Bundle(), null);
        View root = home.getWindow().getDecorView();
        // Four recommendations: the courses with most students first.
        click(awaitText(root, "Java from Zero"));
        assertOpensCourse(home, 1003);
        // Their pictures and the topics' leave more than one on the screen.
        int screen = home.findViewById(R.id.recycleView).getHeight();
        assertTrue(home.findViewById(R.id.recommend_view_one).getHeight() < screen / 2);
        assertTrue(home.findViewById(R.id.quality_project_one).getHeight() < screen / 2);

        // The second topic links to a web page; the others open the topic's courses.
        home.findViewById(R.id.quality_project_two).performClick();
        FragmentPageBean page = shadowOf(home).getNextStartedActivity().getParcelableExtra("BUNDLE_KEY_FRAGMENT_BEAN");
        assertEquals(H5PartyFragment.class, page.getFragmentClz());
        assertEquals("https://courses.example/album/302.html", page.getBundle().getString("destUrl"));
        home.findViewById(R.id.quality_project_one).performClick();
        page = shadowOf(home).getNextStartedActivity().getParcelableExtra("BUNDLE_KEY_FRAGMENT_BEAN");
        assertEquals(ProjectCourseListFragment.class, page.getFragmentClz());
        assertEquals("301", page.getBundle().getString("albumID"));

        home.findViewById(R.id.super_recommend_action_tv).performClick();
        SimpleBackActivity praised = open(SimpleBackActivity.class, shadowOf(home).getNextStartedActivity());
        assertEquals(AppriseRecCoursesFragment.class,
                praised.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
        click(awaitText(praised.getWindow().getDecorView(), "Java from Zero"));
        assertOpensCourse(praised, 1003);
        RecyclerView courses = (RecyclerView) praised.findViewById(R.id.recycleView);
        assertEquals(courses.getWidth(), courses.getChildAt(0).getWidth());
    }

    @Test
    public void olderHomeRepeatsFewBannersTurnsThemAndOpensTheirCourse() throws Exception {
        SimpleBackActivity page = openPage(HomeFragment.class, new Bundle(), null);
        awaitText(page.getWindow().getDecorView(), "Java from Zero");
        HomeFragment home = (HomeFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
        // Three banners (seed: 1001, 1003, 1004) fill six pages, with one dot each.
        assertEquals(6, home.bannerPager.getAdapter().getCount());
        assertEquals(3, home.indicatorContainer.getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2810));
        assertEquals(1, home.bannerPager.getCurrentItem());

        ((View) home.indicatorViews.get(4)).performClick();
        assertOpensCourse(page, 1003);
    }

    @Test
    public void olderHomeReportsAClickedExcellentCourseAndOpensIt() throws Exception {
        SimpleBackActivity page = openPage(HomeFragment.class, new Bundle(), null);
        awaitText(page.getWindow().getDecorView(), "Java from Zero");
        HomeFragment home = (HomeFragment) page.getSupportFragmentManager().findFragmentById(R.id.container);
        // Row 1 is the first course under the header.
        home.onItemClick(null, 1);
        final long opened = shadowOf(page).getNextStartedActivity().getLongExtra("BUNDLE_KEY_COURSEID", 0);
        await(new Callable<Boolean>() {
            public Boolean call() {
                for (com.alibaba.fastjson.JSONObject report : WebApiServer.store().stats("recommend")) {
                    com.alibaba.fastjson.JSONObject params = report.getJSONObject("params");
                    if ("8".equals(params.getString("action")) && ("" + opened).equals(params.getString("ids"))) return true;
                }
                return false;
            }
        });
    }
}
