/*
 * Base class for a data-set view that takes loader callbacks and switches between primary,
 * secondary, empty, loading and extra content views. Each load action has its own way of showing
 * progress: LOAD shows the loading view, RELOAD shows the refresh spinner, and LOAD_MORE shows the
 * paging indicator. On success the items are set and bound, and for LOAD and RELOAD the empty or
 * primary content is shown. On failure, LOAD and RELOAD show the error state and report
 * onLoadFinished, while LOAD_MORE only reports onError. Subclasses supply the adapter, the
 * indicator and the refresh behavior. The show and hide helpers work on the set from collectViews.
 */
package com.evrira.doyao.common.ui.dataset;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.evrira.doyao.common.R;
import com.evrira.doyao.common.data.PagedDataSource;
import com.evrira.doyao.common.widget.ViewFinder;
import com.evrira.doyao.common.widget.ViewUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class DataSetView<E> extends ViewFinder implements DataSetCallback<E> {
    /**
     * Stays null unless a subclass sets it in its constructor, as AbsListDataSetView does with its
     * refresh layout.
     */
    @Nullable
    protected View primaryContent = null;
    @Nullable
    protected View secondaryContent = null;
    @Nullable
    protected View emptyContent = findView(android.R.id.empty);
    @Nullable
    protected View loadingContent = findView(R.id.loading);
    @Nullable
    protected View extraContent = null;


    public DataSetView(View view) {
        super(view);
    }

    /**
     * A new set is built on each call, so it reflects later changes to the fields. Duplicate views
     * collapse to one entry, and fields that are null add a null entry.
     */
    protected Set<View> collectViews() {
        final Set<View> views = new HashSet<>();
        views.add(primaryContent);
        views.add(secondaryContent);
        views.add(emptyContent);
        views.add(loadingContent);
        views.add(extraContent);
        return views;
    }

    // region callback
    @Override
    public void resetState() {
        // The adapter is cleared before the indicator reset, and then every content view is
        // hidden, because showOnlyViews is called with no arguments.
        clearAdapter();
        showEmptyIndicator();
        showOnlyViews();
    }

    @Override
    public void showLoadingState(DataSetLoadAction action) {
        // There is no default branch, so an action other than these three shows nothing, and a
        // null action throws NullPointerException.
        switch (action) {
            case LOAD:
                showView(loadingContent);
                break;
            case RELOAD:
                showRefreshing();
                break;
            case LOAD_MORE:
                showLoadMore();
                break;
        }
    }


    @Override
    public void onDataLoaded(DataSetLoadAction action, @NonNull PagedDataSource<E> n) {
        // Items are replaced for every action before bindData, so the indicator sees the final
        // data. LOAD_MORE leaves view visibility unchanged.
        setItems(n.getItems2());
        bindData(n);
        switch (action) {
            case LOAD:
                hideView(loadingContent);
                // Example: an empty first page shows only emptyContent; a non-empty one shows
                // primary and secondary content and hides the rest.
                setEmptyState(n.getItems2().isEmpty());
                break;
            case RELOAD:
                hideRefreshing();
                setEmptyState(n.getItems2().isEmpty());
                break;
        }

    }

    @Override
    public void onLoadFailed(DataSetLoadAction action, @Nullable Exception error) {

        switch (action) {
            case LOAD:
                hideView(loadingContent);
                showError(action, error);
                // onLoadFinished is reached only from here, for a failed LOAD or RELOAD, never
                // after a successful load.
                onLoadFinished(action, error);
                break;
            case RELOAD:
                hideRefreshing();
                showError(action, error);
                onLoadFinished(action, error);
                break;
            case LOAD_MORE:
                // A failed page load keeps the current content visible and reports only to the
                // paging indicator.
                onError(error);
                break;
        }
    }
    // endregion

    protected abstract void bindData(@NonNull PagedDataSource<E> n);

    protected abstract void onLoadFinished(DataSetLoadAction action, @Nullable Exception error);

    protected abstract void onError(@Nullable Exception error);

    protected abstract void setItems(@NonNull Collection<E> items);

    // region life cycle
    public void onSetupViews() {
    }

    public void onReset() {
    }
    // endregion


    // region state
    protected abstract void showRefreshing();

    protected abstract void hideRefreshing();

    protected abstract void showLoadMore();

    /**
     * The empty and primary states replace each other. showOnlyViews hides every other collected
     * view, the loading view included.
     */
    protected void setEmptyState(boolean isEmpty) {
        if (isEmpty) {
            showOnlyViews(emptyContent);
        } else {
            showOnlyViews(primaryContent, secondaryContent);
        }
    }

    protected abstract void showEmptyIndicator();

    protected abstract void clearAdapter();

    protected void showError(DataSetLoadAction action, Exception error) {
        // By default every content view is hidden on error; subclasses can override this to show
        // an error view.
        showOnlyViews();
    }
    // endregion

    // region utils
    @NonNull
    protected DataSetView<E> showOnlyViews(View... views) {
        // Every collected view not passed in is hidden first, then each passed view is shown. A
        // view that is in both groups ends up visible.
        final List<View> inputList = Arrays.asList(views);
        for (View v : collectViews()) {
            if (!inputList.contains(v)) {
                ViewUtils.setGone(v, true);
            }
        }
        for (View v : inputList) {
            ViewUtils.setGone(v, false);
        }
        return this;
    }


    @NonNull
    protected DataSetView<E> showView(View view) {
        ViewUtils.setGone(view, false);
        return this;
    }

    @NonNull
    protected DataSetView<E> hideView(View view) {
        ViewUtils.setGone(view, true);
        return this;
    }
    // endregion
}
