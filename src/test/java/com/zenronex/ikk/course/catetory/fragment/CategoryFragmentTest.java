package com.zenronex.ikk.course.catetory.fragment;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.evrira.doyao.skeleton.bean.course.CourseItem;
import com.zenronex.ikk.CatalogueTestSupport;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.user.LiveSession;
import com.zenronex.ikk.course.catetory.CategoryBeanUI;
import com.zenronex.ikk.download.CacheManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Store;
import server.WebApiServer;

/** Browsing the catalogue: first level, second level, the category's courses and their next page, then the price filter or another category. */
@RunWith(RobolectricTestRunner.class)
public class CategoryFragmentTest {

    @Before
    public void freshData() {
        CatalogueTestSupport.fresh();
    }

    /** Opens the catalogue and returns its first level once the four top categories show. */
    private static ListView openCatalogue() throws Exception {
        SimpleBackActivity.start(RuntimeEnvironment.getApplication(), null, null, CategoryFragment.class);
        final ListView first = (ListView) openNext(SimpleBackActivity.class).findViewById(R.id.category_left_lv);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return first.getAdapter() != null && first.getAdapter().getCount() == 4;
            }
        });
        return first;
    }

    private static int rows(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter == null ? 0 : adapter.getWrappedAdapter().getCount();
    }

    @Test
    public void categoriesShowFromTheCacheWithoutNetwork() throws Exception {
        ListView online = openCatalogue();
        // A recommended label searches its name and finds the courses filed under it.
        CatalogueTestSupport.tap(LiveSession.awaitText(online.getRootView(), "Painting"));
        final ListView found = (ListView) openNext(SimpleBackActivity.class).findViewById(R.id.course_list_view);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(found) == 2;
            }
        });
        assertEquals(1005, ((CourseItem) ((HeaderViewListAdapter) found.getAdapter()).getWrappedAdapter().getItem(0)).getCourseId());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SimpleBackActivity.start(RuntimeEnvironment.getApplication(), null, null, CategoryFragment.class);
        ListView offline = (ListView) openNext(SimpleBackActivity.class).findViewById(R.id.category_left_lv);
        assertEquals(4, offline.getAdapter().getCount());
    }

    @Test
    public void categoryCoursesNarrowedByPrice() throws Exception {
        ListView first = openCatalogue();
        View catalogue = first.getRootView();
        first.performItemClick(null, 1, 1); // Languages (0 is the recommend page)
        final ViewGroup groups = (ViewGroup) catalogue.findViewById(R.id.container_category_right_ll);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return groups.getChildCount() > 0;
            }
        });
        AdapterView<?> english = (AdapterView<?>) groups.getChildAt(0).findViewById(R.id.recommend_category_item_gv);
        // The first cell, the whole of English, has an empty name and shows its word.
        TextView whole = (TextView) english.getChildAt(0).findViewById(R.id.categoryview_item_label_tv);
        assertEquals("全部", whole.getHint() == null ? "" : whole.getHint().toString());
        // The last column's right line runs the cell's height.
        View third = english.getChildAt(2);
        assertEquals(third.getHeight(), third.findViewById(R.id.sep_line_right).getHeight());
        CatalogueTestSupport.tap(whole);

        final Activity results = openNext(SimpleBackActivity.class);
        final ListView list = (ListView) results.findViewById(R.id.list_view_category_list);
        assertEquals("English", ((TextView) results.findViewById(R.id.tv_classify_name)).getText().toString());
        // The bar's arrows show before their windows first open.
        for (int arrow : new int[] {R.id.iv_classify, R.id.iv_synthesize, R.id.iv_price}) {
            assertNotNull(results.findViewById(arrow).getBackground());
        }
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 2;
            }
        });

        // The filter window asks for the price options when it is made; opening it asks again, and
        // with both asks in flight it keeps two price groups. Open it once the first answer is cached.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return CacheManager.getBytes("?mod=search&act=course&do=priceconfig", false) != null;
            }
        });
        results.findViewById(R.id.ll_price).performClick();
        PopupWindow filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        final View content = filter.getContentView();
        await(new Callable<Boolean>() {
            public Boolean call() {
                AdapterView<?> grid = (AdapterView<?>) content.findViewById(R.id.filter_gridview);
                return grid != null && grid.getAdapter().getCount() == 3;
            }
        });
        AdapterView<?> prices = (AdapterView<?>) content.findViewById(R.id.filter_gridview);
        prices.performItemClick(null, 1, 1); // Under 100
        shadowOf(Looper.getMainLooper()).idle();
        // The picked price stands out from the others.
        assertNotEquals(((TextView) prices.getChildAt(1).findViewById(R.id.item_text)).getCurrentTextColor(),
                ((TextView) prices.getChildAt(2).findViewById(R.id.item_text)).getCurrentTextColor());
        content.findViewById(R.id.btn_ok).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 1;
            }
        });
        CourseItem left = (CourseItem) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0);
        assertEquals(1002, left.getCourseId());
    }

    @Test
    public void recommendPickedWhileACategoryLoadsShowsItsGrid() throws Exception {
        ListView first = openCatalogue();
        View catalogue = first.getRootView();
        first.performItemClick(null, 1, 1); // Languages, loading
        first.performItemClick(null, 0, 0); // back to the recommend page before its answer
        View loading = catalogue.findViewById(R.id.category_exception_right);
        assertEquals(View.GONE, loading.getVisibility());
        // Languages' late answer leaves the recommend page as it is
        await(new Callable<Boolean>() {
            public Boolean call() {
                return CacheManager.getBytes("?mod=category&act=index&do=secondcate1", false) != null;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, catalogue.findViewById(R.id.recommend_category_item_gv).getVisibility());
        assertEquals(View.GONE, catalogue.findViewById(R.id.container_category_right_ll).getVisibility());
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anotherCategoryPickedAfterTheSecondPageOpensAtItsFirstPage() throws Exception {
        Field byId = Store.class.getDeclaredField("courses"); // 17 English courses: two pages of 15
        byId.setAccessible(true);
        Map<Long, JSONObject> courses = (Map<Long, JSONObject>) byId.get(WebApiServer.store());
        for (long id = 1101; id <= 1115; id++) {
            courses.put(id, ((JSONObject) courses.get(1001L).clone()).fluentPut("course_id", id));
        }
        Bundle english = new Bundle();
        english.putSerializable("CategoryBeanUI", new CategoryBeanUI("1", "11", null, "English"));
        SimpleBackActivity.start(RuntimeEnvironment.getApplication(), english, null, ClassifyResultFragment.class);
        SimpleBackActivity results = openNext(SimpleBackActivity.class);
        final ListView list = (ListView) results.findViewById(R.id.list_view_category_list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 15;
            }
        });
        // The list stops on its footer: the second page comes.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((AbsListView.OnScrollListener) results.getSupportFragmentManager().findFragmentById(R.id.container))
                .onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 17;
            }
        });
        // Closed with no new pick, the window keeps both pages.
        CatalogueTestSupport.tap(results.findViewById(R.id.ll_classify));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(17, rows(list));

        // The window picks IT as a whole; its two courses show from their first page.
        CatalogueTestSupport.tap(results.findViewById(R.id.ll_classify));
        View window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        final ListView levels = (ListView) window.findViewById(R.id.first_lever_listview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return levels.getAdapter().getCount() == 3;
            }
        });
        levels.performItemClick(levels.getAdapter().getView(1, null, levels), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        CatalogueTestSupport.tap(window.findViewById(R.id.item_title_second));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list) == 2;
            }
        });
        assertEquals("IT", ((TextView) results.findViewById(R.id.tv_classify_name)).getText().toString());
    }
}
