/*
 * RecyclerView counterpart of the list fragment base. It owns one lazily created DataSetLoader and
 * a RecyclerDataSetView helper, and keeps the two in step with the fragment lifecycle. On view
 * creation the helper is built and set up, and then the loader is attached to it. Resume and pause
 * go to the loader. On view destruction the loader is detached first and then the helper is reset
 * and released. The inner RecyclerDelegate asks the fragment for the layout manager and adapter,
 * and sends refresh, load-more and load-result events back to overridable fragment methods.
 */
package com.evrira.doyao.common.ui.dataset;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrira.doyao.common.widget.RecyclerDataSetAdapter;

public abstract class AbsDataSetRecyclerFragment<E> extends Fragment {

    @Nullable
    protected RecyclerDataSetView<E> dataSetView;

    private DataSetLoader<E> dataSetLoader;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The helper is set up before the loader is attached, so its RecyclerView and refresh
        // layouts are ready to receive the first callback.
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
        // The loader pauses before the superclass pause runs. It resumes only after the superclass
        // resume, which keeps the fragment's started state around loader activity symmetric.
        getDataSetLoader().pause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The loader is detached first so no callback reaches the helper while onReset clears it.
        // dataSetView is then nulled, and it stays null until the next onViewCreated.
        getDataSetLoader().detach();
        if (dataSetView != null) {
            dataSetView.onReset();
            dataSetView = null;
        }
        super.onDestroyView();
    }

    @NonNull
    protected DataSetLoader<E> createDataSetLoader() {
        // Subclasses override this to change how the loader is constructed. It is used once, on
        // the first getDataSetLoader call.
        return new DataSetLoader<>(1);
    }

    @NonNull
    public DataSetLoader<E> getDataSetLoader() {
        // The loader is created lazily and never cleared, so it outlives view recreation and is
        // shared by every caller of this fragment.
        if (dataSetLoader == null) {
            dataSetLoader = createDataSetLoader();
        }
        return dataSetLoader;
    }

    @NonNull
    protected RecyclerDataSetView<E> createDataSetView(View view) {
        return new RecyclerDelegate(view);
    }

    protected class RecyclerDelegate extends RecyclerDataSetView<E> {

        protected RecyclerDelegate(View view) {
            super(view);
        }

        @Override
        protected void onRefreshLayoutReady(@NonNull SwipeRefreshLayout swipeRefreshLayout) {
            // The superclass handling runs first, then the fragment hook, so subclass styling is
            // applied on top of the helper's own setup.
            super.onRefreshLayoutReady(swipeRefreshLayout);
            AbsDataSetRecyclerFragment.this.onRefreshLayoutReady(swipeRefreshLayout);
        }

        @NonNull
        @Override
        protected LinearLayoutManager createLayoutManager(@NonNull RecyclerView view) {
            // The delegate asks the fragment for its layout manager, so subclasses can change the
            // layout by overriding createLayoutManager alone.
            return AbsDataSetRecyclerFragment.this.createLayoutManager(view);
        }

        @NonNull
        @Override
        protected RecyclerDataSetAdapter<E> createRecyclerAdapter(@NonNull RecyclerView view) {
            return AbsDataSetRecyclerFragment.this.createRecyclerAdapter(view);
        }

        @Override
        protected void loadMoreIfIdle() {
            // If the fragment's LoaderManager already has a running loader, scrolling to the end
            // starts no new page request. This stops duplicate load-more calls.
            if (AbsDataSetRecyclerFragment.this.getLoaderManager().hasRunningLoaders()) return;
            AbsDataSetRecyclerFragment.this.loadData();
        }

        @Override
        protected void onLoadFinished(DataSetLoadAction action, @Nullable Exception error) {
            AbsDataSetRecyclerFragment.this.onLoadResult(action, error);
        }

        @Override
        public void onRefresh() {
            AbsDataSetRecyclerFragment.this.refreshData();
        }
    }

    @NonNull
    protected LinearLayoutManager createLayoutManager(@NonNull RecyclerView view) {
        // By default the list is laid out vertically using the RecyclerView's own context.
        return new LinearLayoutManager(view.getContext());
    }

    protected void loadData() {
        // Asks the loader for the next page; both the delegate's load-more path and subclasses use
        // this.
        getDataSetLoader().loadMore();
    }

    protected void refreshData() {
        // Reload is the refresh path behind the swipe gesture; loadMore is the paging path.
        getDataSetLoader().reload();
    }

    protected void onRefreshLayoutReady(@NonNull SwipeRefreshLayout swipeRefreshLayout) {
    }

    @NonNull
    protected abstract RecyclerDataSetAdapter<E> createRecyclerAdapter(@NonNull RecyclerView view);

    /**
     * Receives the action and optional error that the helper reports through onLoadFinished.
     */
    protected abstract void onLoadResult(DataSetLoadAction action, @Nullable Exception error);
}
