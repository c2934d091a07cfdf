/*
 * Shared base for data-set helpers around an AbsListView with swipe-to-refresh. It finds the list
 * and two optional SwipeRefreshLayouts in the given view and makes them the primary and empty
 * content. It also turns swipe refresh off while a load is running and back on when the load
 * finishes. On setup it wires click, long-click and scroll listeners and installs the adapter from
 * createListAdapter. When a scroll ends with the last item visible, it calls onLoadMore. The list
 * state callbacks from DataSetView are extended to stop the refresh spinners and to clear or
 * replace the adapter's items.
 */
package com.evrira.doyao.common.ui.dataset;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import com.evrira.doyao.common.R;
import com.evrira.doyao.common.data.PagedDataSource;
import com.evrira.doyao.common.widget.adapter.FilterableArrayAdapter;

import util.log.AppLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class AbsListDataSetView<E, V extends AbsListView> extends DataSetView<E>
        implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {

    // region Views
    @Nullable
    protected V listView = (V) findView(android.R.id.list);
    /**
     * The refresh layout that wraps the list; it becomes primaryContent and may be null if the
     * layout lacks it.
     */
    @Nullable
    protected SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findView(R.id.swipe_refresh);
    /**
     * The refresh layout shown in the empty state; it replaces DataSetView's emptyContent and may
     * be null.
     */
    @Nullable
    protected SwipeRefreshLayout emptySwipeRefresh = (SwipeRefreshLayout) findView(R.id.swipe_refresh_empty);
    /**
     * A set, so a layout that is both refresh layouts is handled once. It may hold null when a
     * layout is missing, so each loop over it checks for null.
     */
    protected final Set<SwipeRefreshLayout> refreshLayouts = new HashSet<>();
    // endregion
    private boolean swipeEnabled;

    @NonNull
    protected abstract FilterableArrayAdapter<E> createAdapter(@NonNull V view);

    /**
     * The end of the list is detected only when scrolling settles. Example: 20 items plus 1 footer
     * gives a count of 21; if the first visible position is 15 and 6 children are visible, 15 + 6
     * = 21 >= 21, so onLoadMore runs once the state is idle.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        {
            // 滑到底部后自动加载，判断listView是否到了底部
            final int itemsCount = view.getCount();
            final int firstPosition = view.getFirstVisiblePosition();
            final int visibleCount = view.getChildCount();

            final ListAdapter adapter = getCurrentAdapter();
            // Auto-paging works only when the current adapter is a HeaderViewListAdapter. With any
            // other adapter this method does nothing.
            if (adapter instanceof HeaderViewListAdapter) {
                final HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter) adapter;
                // If the count is no more than the headers plus footers, there are no data rows,
                // so no paging is started. For example, a lone loading footer gives a count of 1
                // <= 0 + 1.
                boolean empty = itemsCount <= headerAdapter.getHeadersCount() + headerAdapter.getFootersCount();
                if (empty) {
                    return; // 空状态
                }
                boolean loadToEnd = (firstPosition + visibleCount) >= itemsCount;
                if (loadToEnd) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        onLoadMore();
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


    }

    // region Life Cycle
    public AbsListDataSetView(View view) {
        super(view);
        // This runs after the field initializers, so the found layouts are available here. It
        // overwrites the emptyContent that DataSetView looked up, and from then on the empty
        // refresh layout is the view that setEmptyState shows or hides.
        primaryContent = swipeRefresh;
        emptyContent = emptySwipeRefresh;
        // extraContent points to the same view as emptyContent, so collectViews holds it only
        // once.
        extraContent = emptyContent;
    }


    @Override
    public void onSetupViews() {
        super.onSetupViews();
        if (listView != null) {
            bindListView(listView);
        }
        // Refresh layouts are registered here rather than in the constructor. Before setup,
        // refresh state changes and spinner calls therefore reach no layout.
        refreshLayouts.add(swipeRefresh);
        refreshLayouts.add(emptySwipeRefresh);
        for (SwipeRefreshLayout swipeRefreshLayout : refreshLayouts) {
            if (swipeRefreshLayout != null) {
                bindRefreshLayout(swipeRefreshLayout);
            }
        }
    }

    protected void bindListView(@NonNull final V l) {
        l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The parent is the list this listener was set on, so casting it to V matches the
                // bound list type.
                onItemClick2((V) parent, view, position, id);
            }
        });
        l.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return onItemLongClick2((V) parent, view, position, id);
            }
        });
        // The adapter is installed before the scroll listener is set, so the first scroll callback
        // already finds an adapter to check.
        applyAdapter(l, createListAdapter(l));
        l.setOnScrollListener(this);
        l.setFastScrollEnabled(true);
    }

    protected void applyAdapter(@NonNull V l, ListAdapter adapter) {
        // From Honeycomb on, setAdapter can be called on any AbsListView. Before that, only
        // ListView and GridView are handled, and any other list type is logged and left without an
        // adapter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            l.setAdapter(adapter);
        } else if (l instanceof ListView) {
            ((ListView) l).setAdapter(adapter);
        } else if (l instanceof GridView) {
            ((GridView) l).setAdapter(adapter);
        } else {
            AppLogger.log("Not supported setAdapter of %s", l);
        }
    }

    protected void bindRefreshLayout(@NonNull SwipeRefreshLayout swipeRefreshLayout) {
        // Both refresh layouts share this listener, so a swipe on either one ends in the same
        // onRefresh.
        swipeRefreshLayout.setOnRefreshListener(this);
    }


    @NonNull
    protected ListAdapter createListAdapter(@NonNull V view) {
        // By default the data adapter is used directly; subclasses can return a wrapping adapter
        // instead.
        return createAdapter(view);
    }


    /**
     * @return 当前使用的adapter
     */
    @Nullable
    protected ListAdapter getCurrentAdapter() {
        // Returns null before the list is found or when the layout has no list, so callers must
        // handle a missing adapter.
        if (listView != null) {
            return listView.getAdapter();
        }
        return null;
    }

    @Nullable
    protected FilterableArrayAdapter<E> getDataSetAdapter() {
        final ListAdapter adapter = getCurrentAdapter();
        // One level of WrapperListAdapter, such as a header or footer wrapper, is unwrapped. The
        // inner or direct adapter is then cast to FilterableArrayAdapter, and any other adapter
        // type fails that cast.
        if (adapter instanceof WrapperListAdapter) {
            return (FilterableArrayAdapter<E>) ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return (FilterableArrayAdapter<E>) adapter;
    }


    protected void onItemClick2(V l, View v, int position, long id) {
    }

    protected boolean onItemLongClick2(V l, View v, int position, long id) {
        // By default a long click is not consumed, so the list goes on with its normal handling.
        return false;
    }
    // endregion

    // region DataSet
    @Override
    public void resetState() {
        super.resetState();
        // Refresh is disabled while the list is reset or loading, so a swipe cannot start a second
        // load. It is enabled again only in onDataLoaded or onLoadFailed.
        disableRefresh();
    }

    @Override
    public void showLoadingState(DataSetLoadAction action) {
        super.showLoadingState(action);
        disableRefresh();
    }

    @Override
    public void onDataLoaded(DataSetLoadAction action, @NonNull PagedDataSource<E> n) {
        super.onDataLoaded(action, n);
        // The spinners are stopped for every action, including LOAD_MORE, not only for the RELOAD
        // case the superclass handles.
        hideRefreshing();
        enableRefresh();
    }


    @Override
    public void onLoadFailed(DataSetLoadAction type, @Nullable Exception error) {
        super.onLoadFailed(type, error);
        hideRefreshing();
        enableRefresh();
    }

    @Override
    protected void showRefreshing() {
        // Stops or starts every registered layout, empty-state one included, so the spinner
        // matches whichever layout is visible.
        for (SwipeRefreshLayout refreshLayout : refreshLayouts) {
            startRefreshing(refreshLayout);
        }
    }

    @Override
    protected void hideRefreshing() {
        for (SwipeRefreshLayout refreshLayout : refreshLayouts) {
            stopRefreshing(refreshLayout);
        }
    }

    @Override
    protected void clearAdapter() {
        // Does nothing when no adapter is installed yet; otherwise empties the unwrapped data
        // adapter.
        final FilterableArrayAdapter<E> adapter = getDataSetAdapter();
        if (adapter != null) {
            adapter.clear();
        }
    }
    @Override
    protected void setItems(@NonNull Collection<E> items) {
        final FilterableArrayAdapter<E> adapter = getDataSetAdapter();
        if (adapter != null) {
            // The whole item list is replaced, not appended to, so each callback has to pass every
            // item loaded so far.
            adapter.replaceAll(items);
        }
    }
    // endregion

    @NonNull
    protected DataSetView<E> startRefreshing(@Nullable SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
        return this;
    }

    @NonNull
    protected DataSetView<E> stopRefreshing(@Nullable SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
        return this;
    }

    // region Refresh
    public void enableRefresh() {
        // The flag is set first and then pushed to each layout, so isRefreshEnabled and the
        // layouts stay in step.
        swipeEnabled = true;
        updateRefreshState();
    }

    public void disableRefresh() {
        swipeEnabled = false;
        updateRefreshState();
    }

    protected boolean isRefreshEnabled() {
        return swipeEnabled;
    }

    protected void updateRefreshState() {
        // isRefreshEnabled is protected, so subclasses can add their own conditions that apply to
        // every layout.
        final boolean enabled = isRefreshEnabled();
        for (SwipeRefreshLayout swipeRefreshLayout : refreshLayouts) {
            if (swipeRefreshLayout != null) {
                swipeRefreshLayout.setEnabled(enabled);
            }
        }
    }
    // endregion

    // region pagination
    protected abstract void onLoadMore();
    // endregion
}
