/*
 * Base AsyncTask that holds its target only through a WeakReference, so a pending task does not
 * keep the target alive. Each phase re-reads the reference and calls the subclass hook only while
 * the target exists. Once the reference is cleared, the background work is skipped and null is
 * returned.
 */
package com.zenronex.ikk.api;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class WeakAsyncTask<Params, Progress, Result,
        WeakTarget> extends AsyncTask<Params, Progress, Result> {
    protected WeakReference<WeakTarget> weakTarget;

    public WeakAsyncTask(WeakTarget target) {
        weakTarget = new WeakReference<>(target);
    }

    @Override
    protected final void onPreExecute() {
        WeakTarget target = weakTarget.get();
        if (target != null) {
            onPreTarget(target);
        }
    }

    @Override
    protected final Result doInBackground(Params... params) {
        // This local strong reference keeps the target alive for the whole of runInBackground.
        WeakTarget target = weakTarget.get();
        if (target != null) {
            return runInBackground(target, params);
        }
        return null;
    }

    @Override
    protected final void onPostExecute(Result result) {
        WeakTarget target = weakTarget.get();
        if (target != null) {
            onPostTarget(target, result);
        }
    }

    protected abstract Result runInBackground(WeakTarget target, Params... params);
    protected void onPreTarget(WeakTarget target) { }
    protected void onPostTarget(WeakTarget target, Result result) { }
}
