/*
 * Base fragment that ties a ListView-backed ListDataSetView to one DataSetLoader over the
 * fragment's view lifecycle. onViewCreated builds the view helper, runs its setup, then attaches
 * the loader with the activity, the LoaderManager and the view as its callback. onResume and
 * onPause forward to the loader's resume and pause. onDestroyView detaches the loader before the
 * view is reset and dropped. The inner ListDelegate sends view events (swipe refresh, load more,
 * item click, load finished) back to fragment hooks, so a subclass only has to supply the adapter
 * and handle load results.
 */
package com.evrira.doyao.common.ui.dataset;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.evrira.doyao.common.widget.adapter.FilterableArrayAdapter;

public abstract class AbsDataSetListFragment<E> extends Fragment {

    @Nullable
    protected ListDataSetView<E> dataSetView;

    private DataSetLoader<E> dataSetLoader;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper's views are set up before attach, so its adapter and refresh listeners
        // already exist when the loader starts delivering callbacks to it.
        dataSetView = createDataSetView(view);
        dataSetView.onSetupViews();
        getDataSetLoader().attach(getActivity(), getLoaderManager(), dataSetView);
    }

    @Override
    public void onResume() {
        super.onResume();
        final DataSetLoader<E> l = getDataSetLoader();
        l.resume();
    }

    @Override
    public void onPause() {
        getDataSetLoader().pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The loader is detached before the view is reset and nulled, so it stops sending
        // callbacks to a view that is being torn down.
        getDataSetLoader().detach();
        if (dataSetView != null) {
            dataSetView.onReset();
            dataSetView = null;
        }
        super.onDestroyView();
    }

    @NonNull
    protected DataSetLoader<E> createDataSetLoader() {
        // Subclasses override this to build a loader with other settings. It is called only once,
        // from getDataSetLoader.
        return new DataSetLoader<>(1);
    }

    @NonNull
    public DataSetLoader<E> getDataSetLoader() {
        // The loader is created on first use and then kept, so every lifecycle callback and
        // subclass call shares one instance. onDestroyView only detaches it, so the same loader is
        // attached again when a new view is created.
        if (dataSetLoader == null) {
            dataSetLoader = createDataSetLoader();
        }
        return dataSetLoader;
    }

    @NonNull
    protected ListDataSetView<E> createDataSetView(View view) {
        return new ListDelegate(view);
    }

    protected class ListDelegate extends ListDataSetView<E> {

        protected ListDelegate(View view) {
            super(view);
        }

        @Override
        protected void bindRefreshLayout(@NonNull SwipeRefreshLayout swipeRefreshLayout) {
            super.bindRefreshLayout(swipeRefreshLayout);
            AbsDataSetListFragment.this.onRefreshLayoutReady(swipeRefreshLayout);
        }

        @NonNull
        @Override
        protected FilterableArrayAdapter<E> createAdapter(@NonNull ListView view) {
            return AbsDataSetListFragment.this.createDataSetAdapter(view);
        }

        @Override
        protected void onLoadMore() {
            // A load-more request is dropped while any loader of this fragment is running.
            // Repeated idle-at-bottom scroll events therefore do not start overlapping page loads.
            if (AbsDataSetListFragment.this.getLoaderManager().hasRunningLoaders()) return;
            AbsDataSetListFragment.this.loadData();
        }

        @Override
        protected void onLoadFinished(DataSetLoadAction action, @Nullable Exception error) {
            AbsDataSetListFragment.this.onLoadResult(action, error);
        }

        @Override
        protected void onItemClick2(ListView l, View v, int position, long id) {
            // The delegate's item-click hook forwards to the fragment, so subclasses override
            // onItemClick instead of subclassing the delegate.
            AbsDataSetListFragment.this.onItemClick(l, v, position, id);
        }

        @Override
        public void onRefresh() {
            // A swipe-to-refresh gesture on either refresh layout ends up here and asks the loader
            // for a full reload.
            AbsDataSetListFragment.this.refreshData();
        }
    }

    protected void loadData() {
        getDataSetLoader().loadMore();
    }

    protected void refreshData() {
        getDataSetLoader().reload();
    }

    /**
     * This hook runs once for each non-null refresh layout during view setup, after its refresh
     * listener is set, so subclasses can style it.
     */
    protected void onRefreshLayoutReady(@NonNull SwipeRefreshLayout swipeRefreshLayout) {
    }

    protected void onItemClick(ListView l, View v, int position, long id) {
    }

    @NonNull
    protected abstract FilterableArrayAdapter<E> createDataSetAdapter(@NonNull ListView view);

    /**
     * Receives what the view passes to onLoadFinished. In DataSetView that happens only when a
     * LOAD or RELOAD fails, and it comes with the error.
     */
    protected abstract void onLoadResult(DataSetLoadAction action, @Nullable Exception error);
}
