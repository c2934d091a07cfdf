package com.zenronex.ikk.course.search.fragment;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static com.zenronex.ikk.CatalogueTestSupport.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.evrira.doyao.skeleton.bean.course.CourseItem;
import com.zenronex.ikk.CatalogueTestSupport;
import com.zenronex.ikk.R;
import com.zenronex.ikk.activity.SimpleBackActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import server.Store;
import server.WebApiServer;

/** Searching: a hot word opens its results and is kept in the recent searches. */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryFragmentTest {

    @Before
    public void freshData() {
        CatalogueTestSupport.fresh();
    }

    private static Activity openSearch() {
        Bundle args = new Bundle();
        args.putBoolean("is_voice", false);
        SimpleBackActivity.start(RuntimeEnvironment.getApplication(), args, null, SearchHistoryFragment.class);
        return openNext(SimpleBackActivity.class);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void hotWordSearchesAndIsRemembered() throws Exception {
        RuntimeEnvironment.setQualifiers("w320dp-h470dp");
        Field byId = Store.class.getDeclaredField("courses"); // 16 IELTS courses: two pages of 15
        byId.setAccessible(true);
        Map<Long, JSONObject> courses = (Map<Long, JSONObject>) byId.get(WebApiServer.store());
        for (long id = 1101; id <= 1115; id++) {
            courses.put(id, ((JSONObject) courses.get(1001L).clone()).fluentPut("course_id", id));
        }
        Activity search = openSearch();
        final ViewGroup hotWords = (ViewGroup) search.findViewById(R.id.hot_word_group);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return hotWords.getChildCount() > 0;
            }
        });
        // The search box's buttons have art: voice while it is empty, clear once it holds a word.
        assertNotNull(((ImageView) search.findViewById(R.id.right_icon_voice)).getDrawable());
        TextView first = (TextView) hotWords.getChildAt(0);
        assertEquals("IELTS", first.getText().toString());
        first.performClick();

        Activity results = openNext(SimpleBackActivity.class);
        final ListView list = (ListView) results.findViewById(R.id.course_list_view);
        await(new Callable<Boolean>() {
            public Boolean call() {
                HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
                return adapter != null && adapter.getWrappedAdapter().getCount() > 0;
            }
        });
        CourseItem course = (CourseItem) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0);
        assertEquals(1001, course.getCourseId());
        assertNotNull(((ImageView) results.findViewById(R.id.right_icon_clear)).getDrawable());
        // Below the first page the footer tells that more is loading, its spinner in the middle.
        while (list.getLastVisiblePosition() < list.getCount() - 1) {
            list.scrollListBy(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View footer = list.getChildAt(list.getChildCount() - 1);
        assertEquals(results.getString(R.string.loading), ((TextView) footer.findViewById(R.id.tv_loading_hint)).getText().toString());
        View spinner = footer.findViewById(R.id.pb_loading_bar);
        assertEquals(list.getWidth() / 2, spinner.getLeft() + spinner.getWidth() / 2);
        // The sort and filter arrows show before their windows first open; the sort in force stands out.
        assertNotNull(results.findViewById(R.id.iv_synthesize).getBackground());
        assertNotNull(results.findViewById(R.id.iv_price).getBackground());
        CatalogueTestSupport.tap(results.findViewById(R.id.ll_synthesize));
        ListView sorts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.sort_listview);
        assertNotEquals(((TextView) sorts.getChildAt(0)).getCurrentTextColor(), ((TextView) sorts.getChildAt(1)).getCurrentTextColor());

        final AdapterView<?> recent = (AdapterView<?>) openSearch().findViewById(R.id.last_gridview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return recent.getAdapter().getCount() > 0;
            }
        });
        assertEquals("IELTS", recent.getAdapter().getItem(0));
    }

    @Test
    public void voiceSearchOpensTheWordsResults() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Activity search = openSearch();
        CatalogueTestSupport.tap(search.findViewById(R.id.right_icon_voice));
        ShadowActivity.IntentForResult asked = shadowOf(search).getNextStartedActivityForResult();
        assertNotEquals(asked.intent.getAction(), shadowOf(search).peekNextStartedActivityForResult().intent.getAction()); // one speech dialog
        // The speech dialog answers the app's action.
        ComponentName dialog = asked.intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals(BaiduASRDigitalDialog.class.getName(), dialog.getClassName());
        BaiduASRDigitalDialog.answerNext("Java。");
        Activity heard = Robolectric.buildActivity(BaiduASRDigitalDialog.class, new Intent(asked.intent)).setup().get();
        shadowOf(search).receiveResult(asked.intent, shadowOf(heard).getResultCode(), shadowOf(heard).getResultIntent());

        Activity results = openNext(SimpleBackActivity.class);
        assertEquals("Java", ((TextView) results.findViewById(R.id.toolbar_custom_search_edit_text)).getText().toString());
    }
}
