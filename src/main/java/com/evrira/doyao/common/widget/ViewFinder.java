/*
 * Looks up child views of one root view and wires click handlers onto them. Every lookup goes
 * through a private strategy object that calls findViewById on the root. The click helpers build
 * on findView, wrapping a Runnable in a listener that ignores the clicked view.
 */
package com.evrira.doyao.common.widget;

import android.view.View;

public class ViewFinder {
    private final FindViewStrategy viewFinder;

    public ViewFinder(View view) {
        viewFinder = new FindViewStrategyImpl(view);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V findView(int viewId) {
        // Unchecked cast: the result takes the caller's target type, and a mismatch fails with
        // ClassCastException where the value is assigned.
        return (V) viewFinder.findView(viewId);
    }

    public View onClick(int viewId, final View.OnClickListener listener) {
        View view = findView(viewId);
        // An id that isn't found under the root gives null here, and setOnClickListener then
        // throws NullPointerException.
        view.setOnClickListener(listener);
        return view;
    }

    public View onClick(int viewId, final Runnable listener) {
        return onClick(viewId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.run();
            }
        });
    }

    public void onClick(View.OnClickListener listener, int... viewId) {
        // The same listener is set on every id; an empty id list does nothing.
        for (int id : viewId) {
            findView(id).setOnClickListener(listener);
        }
    }

    public void onClick(final Runnable listener, int... viewId) {
        onClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.run();
            }
        }, viewId);
    }

    private interface FindViewStrategy {
        View findView(int viewId);
    }

    private static class FindViewStrategyImpl implements FindViewStrategy {
        private final View view;

        FindViewStrategyImpl(View view) {
            this.view = view;
        }

        @Override
        public View findView(int viewId) {
            return view.findViewById(viewId);
        }
    }

}
