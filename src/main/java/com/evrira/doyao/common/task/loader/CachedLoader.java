/*
 * AsyncTaskLoader that remembers the last delivered result and redelivers it when loading starts
 * again, reloading only if content changed or nothing is cached yet. deliverResult caches every
 * result unless the loader is reset, and onReset cancels work and drops the cache.
 */
package com.evrira.doyao.common.task.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class CachedLoader<D> extends AsyncTaskLoader<D> {

    /**
     * A separate flag lets a delivered null still count as cached.
     */
    private boolean dataCached;
    private D cachedData;

    public CachedLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) return;

        cacheData(data);

        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (hasCachedData())
            deliverResult(cachedData);

        if (takeContentChanged() || !hasCachedData())
            forceLoad();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        clearCachedData();
    }

    private boolean hasCachedData() {
        return dataCached;
    }

    private void cacheData(D data) {
        cachedData = data;
        dataCached = true;
    }

    private void clearCachedData() {
        cachedData = null;
        dataCached = false;
    }

}
