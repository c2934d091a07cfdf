/*
 * CachedLoader whose subclasses supply loadData; any Exception it throws is logged, kept for
 * getLoadException and replaced by fallbackData, so a failed load still delivers a result.
 * loadStarted is set when a forced load begins and cleared on cancel or commitContentChanged, and
 * onLoadStateChanged is called after each change as a subclass hook.
 */
package com.evrira.doyao.common.task.loader;

import android.content.Context;

import app.logging.AppLogger;

public abstract class SafeDataLoader<D> extends CachedLoader<D> {

    private boolean loadStarted;
    private Exception loadException;
    private final D fallbackData;

    /**
     * @param context used to retrieve the application context.
     * @param fallbackData returned when loading fails.
     */
    public SafeDataLoader(Context context, D fallbackData) {
        super(context);
        this.fallbackData = fallbackData;
    }

    @Override
    public D loadInBackground() {
        // Cleared first so an error from an earlier load doesn't outlive a later successful one.
        loadException = null;
        try {
            return loadData();
        } catch (Exception e) {
            AppLogger.logError(e, "Exception loading data");
            loadException = e;
        }
        return fallbackData;
    }

    public Exception getLoadException() {
        return loadException;
    }

    @Override
    protected void onForceLoad() {
        loadStarted = true;
        onLoadStateChanged();
        super.onForceLoad();
    }

    @Override
    public void onCanceled(D data) {
        super.onCanceled(data);
        loadStarted = false;
        onLoadStateChanged();
    }

    @Override
    public void commitContentChanged() {
        super.commitContentChanged();
        loadStarted = false;
        onLoadStateChanged();
    }

    /**
     * Called automatically when the instance state may have changed (eg status of loading data)
     */
    protected void onLoadStateChanged() {}

    public abstract D loadData() throws Exception;

}
