package com.evrira.doyao.common.ui.dataset;

import static com.zenronex.ikk.CatalogueTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrira.doyao.common.R;
import com.evrira.doyao.common.data.DataException;
import com.evrira.doyao.common.data.DataPage;
import com.evrira.doyao.common.data.DataPager;
import com.evrira.doyao.common.widget.RecyclerDataSetAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A list page on AbsDataSetRecyclerFragment: the first page loads when the page opens, the next
 * one on demand, and a failing source reports the error through onLoadResult.
 */
@RunWith(RobolectricTestRunner.class)
public class AbsDataSetRecyclerFragmentTest {

    /** Numbered pages of two items; fails when failing is set. */
    static class Pages extends DataPager<Integer> {
        boolean failing;

        DataPage<Integer> page(final int n) throws DataException {
            if (failing) {
                throw new DataException(new IllegalStateException("offline"));
            }
            return new DataPage<Integer>() {
                @Override
                public Collection<Integer> getItems() {
                    return Arrays.asList(n * 10 + 1, n * 10 + 2);
                }

                @Override
                public boolean hasMore() {
                    return true;
                }

                @Override
                public DataPage<Integer> nextPage() throws DataException {
                    return page(n + 1);
                }
            };
        }

        @Override
        protected DataPage<Integer> fetchPage() throws DataException {
            return page(1);
        }
    }

    public static class NumbersFragment extends AbsDataSetRecyclerFragment<Integer> {
        final Pages pages = new Pages();
        final List<String> failures = new ArrayList<String>();
        RecyclerDataSetAdapter<Integer> adapter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getDataSetLoader().setPager(pages);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            SwipeRefreshLayout refresh = new SwipeRefreshLayout(inflater.getContext());
            refresh.setId(R.id.swipe_refresh);
            RecyclerView list = new RecyclerView(inflater.getContext());
            list.setId(android.R.id.list);
            refresh.addView(list);
            return refresh;
        }

        @Override
        protected RecyclerDataSetAdapter<Integer> createRecyclerAdapter(RecyclerView view) {
            adapter = new RecyclerDataSetAdapter<Integer>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                    };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                    ((TextView) holder.itemView).setText(String.valueOf(getItem(position)));
                }
            };
            return adapter;
        }

        @Override
        protected void onLoadResult(DataSetLoadAction action, Exception error) {
            failures.add(action + ": " + error.getMessage());
        }
    }

    /** Runs the loader thread and the main looper until the adapter holds count items. */
    private static void awaitItems(final NumbersFragment fragment, final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return fragment.adapter.getItemCount() == count;
            }
        });
    }

    private static NumbersFragment open() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        NumbersFragment fragment = new NumbersFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void firstPageLoadsOnOpenAndTheNextOnDemand() throws Exception {
        NumbersFragment fragment = open();
        awaitItems(fragment, 2);
        // The loaded list shows.
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.swipe_refresh).getVisibility());
        fragment.loadData();
        awaitItems(fragment, 4);
        assertEquals(Integer.valueOf(22), fragment.adapter.getItem(3));
    }

    @Test
    public void failingSourceReportsTheError() throws Exception {
        final NumbersFragment fragment = open();
        awaitItems(fragment, 2);
        fragment.pages.failing = true;
        fragment.refreshData();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !fragment.failures.isEmpty();
            }
        });
        assertEquals("[RELOAD: java.lang.IllegalStateException: offline]", fragment.failures.toString());
    }
}
