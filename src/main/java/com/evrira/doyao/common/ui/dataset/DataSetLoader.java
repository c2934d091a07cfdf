package com.evrira.doyao.common.ui.dataset;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.evrira.doyao.common.data.DataPager;
import com.evrira.doyao.common.data.PagedDataSource;
import com.evrira.doyao.common.task.loader.SafeDataLoader;

/**
 * Loads the pages of a DataPager through a LoaderManager and reports each state to the attached
 * DataSetCallback. Results that arrive while paused are handed over on resume.
 */
public class DataSetLoader<E> implements LoaderManager.LoaderCallbacks<PagedDataSource<E>> {

    private final int loaderId;
    @SuppressWarnings("unchecked")
    private DataPager<E> pager = DataPager.EMPTY;
    private Context context;
    private LoaderManager loaderManager;
    private DataSetCallback<E> callback;
    private DataSetLoadAction action = DataSetLoadAction.LOAD;
    private boolean paused;
    private Runnable pendingResult;

    public DataSetLoader(int loaderId) {
        this.loaderId = loaderId;
    }

    public void setPager(DataPager<E> pager) {
        this.pager = pager;
    }

    /**
     * Starts the first load.
     */
    public void attach(Context context, LoaderManager loaderManager, DataSetCallback<E> callback) {
        this.context = context.getApplicationContext();
        this.loaderManager = loaderManager;
        this.callback = callback;
        callback.resetState();
        pager.restart();
        start(DataSetLoadAction.LOAD);
    }

    public void detach() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(loaderId);
        }
        loaderManager = null;
        callback = null;
        pendingResult = null;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (pendingResult != null) {
            Runnable r = pendingResult;
            pendingResult = null;
            r.run();
        }
    }

    /**
     * Loads the next page, unless the last one was the end.
     */
    public void loadMore() {
        if (pager.isHasMore()) {
            start(DataSetLoadAction.LOAD_MORE);
        }
    }

    /**
     * Loads again from the first page.
     */
    public void reload() {
        pager.reset();
        start(DataSetLoadAction.RELOAD);
    }

    private void start(DataSetLoadAction action) {
        if (callback == null) {
            return;
        }
        this.action = action;
        callback.showLoadingState(action);
        loaderManager.restartLoader(loaderId, null, this);
    }

    @Override
    public Loader<PagedDataSource<E>> onCreateLoader(int id, Bundle args) {
        final DataPager<E> p = pager;
        return new SafeDataLoader<PagedDataSource<E>>(context, null) {
            @Override
            public PagedDataSource<E> loadData() throws Exception {
                return p.next();
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<PagedDataSource<E>> loader, final PagedDataSource<E> data) {
        final Exception error = ((SafeDataLoader<PagedDataSource<E>>) loader).getLoadException();
        final DataSetLoadAction a = action;
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (data == null) {
                    callback.onLoadFailed(a, error);
                } else {
                    callback.onDataLoaded(a, data);
                }
            }
        };
        if (paused) {
            pendingResult = deliver;
        } else {
            deliver.run();
        }
    }

    @Override
    public void onLoaderReset(Loader<PagedDataSource<E>> loader) {
    }
}
