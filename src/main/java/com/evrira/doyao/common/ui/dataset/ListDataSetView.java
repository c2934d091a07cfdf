/*
 * ListView version of the data-set view. It wraps the data adapter in a HeaderFooterListAdapter
 * and attaches a LoadingFooter to it, which shows paging state. createListAdapter builds the
 * wrapper and the footer together, and getCurrentAdapter returns that wrapper. The footer shows
 * loading when a page is requested and error when a page fails. When data is bound, it shows the
 * end when no more pages exist, or is reset when the list is empty. onReset removes every header
 * and footer from the wrapper.
 */
package com.evrira.doyao.common.ui.dataset;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evrira.doyao.common.data.PagedDataSource;
import com.evrira.doyao.common.widget.HeaderFooterListAdapter;
import com.evrira.doyao.common.widget.LoadingFooter;
import com.evrira.doyao.common.widget.adapter.FilterableArrayAdapter;

public abstract class ListDataSetView<E> extends AbsListDataSetView<E, ListView> {
    @Override
    @NonNull
    protected ListAdapter createListAdapter(@NonNull ListView view) {
        // The list gets the header/footer wrapper, not the bare data adapter; getDataSetAdapter
        // later unwraps it.
        return createPagedAdapter(view);
    }

    @Override
    @Nullable
    protected ListAdapter getCurrentAdapter() {
        // Callers get the header/footer wrapper; the cast assumes the list's adapter came from
        // createPagedAdapter.
        return getPagedAdapter();
    }

    // region Life Cycle
    public ListDataSetView(View view) {
        super(view);
    }

    @Override
    public void onReset() {
        final HeaderFooterListAdapter<FilterableArrayAdapter<E>> adapter = getPagedAdapter();
        if (adapter != null) {
            // Headers and footers are removed before the superclass reset while the adapter is
            // still reachable through the list.
            adapter.removeAllHeaders(true);

            adapter.removeAllFooters(true);
        }
        super.onReset();
    }
    // endregion

    // region view
    @NonNull
    protected HeaderFooterListAdapter<FilterableArrayAdapter<E>> createPagedAdapter(@NonNull final ListView view) {
        final HeaderFooterListAdapter<FilterableArrayAdapter<E>> adapter = newPagedAdapter(view);
        // A new footer is made each time an adapter is built, and the field then points to the
        // footer attached to the newest adapter.
        stateIndicator = createStateIndicator(view.getContext());
        stateIndicator.attachTo(adapter);
        return adapter;
    }

    /**
     * Stays null until createPagedAdapter runs, so each indicator method checks it and does
     * nothing before setup.
     */
    @Nullable
    private LoadingFooter stateIndicator;

    @Nullable
    protected HeaderFooterListAdapter<FilterableArrayAdapter<E>> getPagedAdapter() {
        final ListAdapter adapter = super.getCurrentAdapter();
        return (HeaderFooterListAdapter<FilterableArrayAdapter<E>>) adapter;
    }

    protected HeaderFooterListAdapter<FilterableArrayAdapter<E>> newPagedAdapter(ListView view) {
        final FilterableArrayAdapter<E> adapter = createAdapter(view);
        // The wrapper is built with the list itself and the data adapter from createAdapter.
        return new HeaderFooterListAdapter<>(view, adapter);
    }

    @NonNull
    protected LoadingFooter createStateIndicator(Context context) {
        return new LoadingFooter(context);
    }
    // endregion

    @Override
    protected void showLoadMore() {
        if (stateIndicator != null) {
            stateIndicator.showLoading();
        }
    }
    @Override
    protected void showEmptyIndicator() {
        if (stateIndicator != null) {
            stateIndicator.reset();
        }
    }

    @Override
    protected void bindData(@NonNull PagedDataSource n) {
        if (stateIndicator != null) {
            // Example: an empty page resets the footer. A non-empty page whose asPage reports
            // hasMore false calls showEnd(true); if hasMore is true, it calls showEnd(false).
            if (n.getItems2().isEmpty()) {
                stateIndicator.reset();
            } else {
                stateIndicator.showEnd(!n.asPage().hasMore());
            }
        }
    }



    @Override
    protected void onError(@Nullable Exception error) {

        if (stateIndicator != null) {
            // Only LOAD_MORE failures come here, so the error is shown in the footer while the
            // loaded rows stay visible.
            stateIndicator.showError(error);
        }
    }
}
