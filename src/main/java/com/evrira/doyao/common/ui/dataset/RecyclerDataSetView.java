package com.evrira.doyao.common.ui.dataset;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrira.doyao.common.R;
import com.evrira.doyao.common.data.PagedDataSource;
import com.evrira.doyao.common.widget.RecyclerDataSetAdapter;

import java.util.Collection;

/**
 * DataSetView over a RecyclerView (android.R.id.list) inside a SwipeRefreshLayout
 * (R.id.swipe_refresh). Scrolling to the last item asks for the next page.
 */
public abstract class RecyclerDataSetView<E> extends DataSetView<E> implements SwipeRefreshLayout.OnRefreshListener {

    @Nullable
    protected RecyclerView recyclerView = findView(android.R.id.list);
    @Nullable
    protected SwipeRefreshLayout swipeRefresh = findView(R.id.swipe_refresh);
    @Nullable
    private RecyclerDataSetAdapter<E> adapter;
    @Nullable
    private LinearLayoutManager layoutManager;

    public RecyclerDataSetView(View view) {
        super(view);
        primaryContent = swipeRefresh;
    }

    @Override
    public void onSetupViews() {
        super.onSetupViews();
        if (recyclerView != null) {
            layoutManager = createLayoutManager(recyclerView);
            recyclerView.setLayoutManager(layoutManager);
            adapter = createRecyclerAdapter(recyclerView);
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int newState) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.getItemCount() > 0
                            && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                        loadMoreIfIdle();
                    }
                }
            });
        }
        if (swipeRefresh != null) {
            onRefreshLayoutReady(swipeRefresh);
        }
    }

    protected void onRefreshLayoutReady(@NonNull SwipeRefreshLayout swipeRefreshLayout) {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @NonNull
    protected abstract LinearLayoutManager createLayoutManager(@NonNull RecyclerView view);

    @NonNull
    protected abstract RecyclerDataSetAdapter<E> createRecyclerAdapter(@NonNull RecyclerView view);

    protected abstract void loadMoreIfIdle();

    @Override
    protected void bindData(@NonNull PagedDataSource<E> n) {
    }

    @Override
    protected void onError(@Nullable Exception error) {
        onLoadFinished(DataSetLoadAction.LOAD_MORE, error);
    }

    @Override
    protected void setItems(@NonNull Collection<E> items) {
        if (adapter != null) {
            adapter.replaceAll(items);
        }
    }

    @Override
    protected void showRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
    }

    @Override
    protected void hideRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected void showLoadMore() {
    }

    @Override
    protected void showEmptyIndicator() {
    }

    @Override
    protected void clearAdapter() {
        if (adapter != null) {
            adapter.clear();
        }
    }
}
