/*
 * Wraps a share listener so that only one result reaches it: the first of onSuccess, onError or
 * onCancel is forwarded and then the delegate is cleared, which also silences every later progress
 * call. Progress calls reach the delegate only while no result has arrived, and only when it also
 * implements ShareProgressListener.
 */
package com.zenronex.ikk.share;

import com.evrira.doyao.skeleton.share.ShareApi;

/**
 * Forwards the first result callback to the wrapped listener and drops later ones.
 */
public final class OnceShareListener implements ShareApi.ShareListener {

    /**
     * A null listener is returned as null rather than wrapped, so callers must null-check the
     * result before calling the notifyEvent methods, as ShareChannelPopupWindow does.
     */
    public static OnceShareListener wrap(ShareApi.ShareListener listener) {
        if (listener == null) {
            return null;
        }
        return new OnceShareListener(listener);
    }

    /**
     * Non-null until the first result; clearing it is the only state change the class makes.
     */
    private ShareApi.ShareListener delegate;

    private OnceShareListener(ShareApi.ShareListener listener) {
        delegate = listener;
    }

    @Override
    public void onSuccess() {
        if (null != delegate) {
            delegate.onSuccess();
            delegate = null;
        }

    }

    @Override
    public void onError(String message) {
        if (null != delegate) {
            delegate.onError(message);
            delegate = null;
        }
    }

    @Override
    public void onCancel() {
        if (null != delegate) {
            delegate.onCancel();
            delegate = null;
        }
    }

    /**
     * Each notifyEvent method sends a fixed step number from 1 to 5 to onProgress, and none of
     * them clears the delegate.
     */
    public void notifyEventOne() {
        if (null != delegate && delegate instanceof ShareApi.ShareProgressListener) {
            ((ShareApi.ShareProgressListener)delegate).onProgress(1);
        }
    }

    public void notifyEventTwo() {
        if (null != delegate && delegate instanceof ShareApi.ShareProgressListener) {
            ((ShareApi.ShareProgressListener)delegate).onProgress(2);
        }
    }

    public void notifyEventThree() {
        if (null != delegate && delegate instanceof ShareApi.ShareProgressListener) {
            ((ShareApi.ShareProgressListener)delegate).onProgress(3);
        }
    }

    public void notifyEventFour() {
        if (null != delegate && delegate instanceof ShareApi.ShareProgressListener) {
            ((ShareApi.ShareProgressListener)delegate).onProgress(4);
        }
    }

    public void notifyEventFive() {
        if (null != delegate && delegate instanceof ShareApi.ShareProgressListener) {
            ((ShareApi.ShareProgressListener)delegate).onProgress(5);
        }
    }

}
