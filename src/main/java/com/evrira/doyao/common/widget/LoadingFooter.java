/*
 * Drives one footer view, made of a progress bar and a text line, that a paged list shows at its
 * end. attachTo binds it to a HeaderFooterListAdapter, and setLoading adds the view to that
 * adapter's footers or removes it. The show methods put the footer in the list and then set the
 * progress bar and message for loading, end of data or error. reset takes the footer out and
 * blanks it.
 */
package com.evrira.doyao.common.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrira.doyao.common.R;

public class LoadingFooter {
    private final View root;
    private HeaderFooterListAdapter<?> adapter;
    private final ContentLoadingProgressBar progressBar;
    private final TextView textView;
    /**
     * Whether the footer should be in the adapter's footer list; it is tracked even while no
     * adapter is attached.
     */
    private boolean loading;

    public LoadingFooter(Context context) {
        this(LayoutInflater.from(context), null);
    }

    public LoadingFooter(LayoutInflater inflater, ViewGroup container) {
        this(inflater.inflate(R.layout.common__loading_item, container, false));
    }

    public LoadingFooter(View root) {
        this.root = root;
        // The layout must contain views with the platform ids progress and text1.
        this.progressBar = this.root.findViewById(android.R.id.progress);
        this.textView = this.root.findViewById(android.R.id.text1);
    }

    public LoadingFooter attachTo(HeaderFooterListAdapter<?> adapter) {
        return attachTo(adapter, true);
    }

    public LoadingFooter attachTo(HeaderFooterListAdapter<?> adapter, boolean loading) {
        this.adapter = adapter;
        // The footer is added only if loading differs from the current flag, so a flag that was
        // already true before attaching does not add it.
        return setLoading(loading);
    }

    public LoadingFooter setLoading(boolean loading) {
        // The view is added or removed only when the state changes and an adapter is set, so
        // repeated calls don't add it again.
        if (this.loading != loading && adapter != null) {
            if (loading) {
                adapter.addFooter(root);
            } else {
                adapter.removeFooter(root);
            }
        }
        this.loading = loading;
        return this;
    }

    public LoadingFooter setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            progressBar.setVisibility(View.GONE);
        }
        return this;
    }

    public LoadingFooter setMessage(int messageId) {
        textView.setVisibility(View.VISIBLE);
        textView.setText(messageId);
        return this;
    }

    public LoadingFooter setMessage(CharSequence message) {
        // Null or empty text hides the view as INVISIBLE, so the footer keeps its height.
        textView.setVisibility(TextUtils.isEmpty(message) ? View.INVISIBLE : View.VISIBLE);
        textView.setText(message);
        return this;
    }

    public void reset() {
        setLoading(false);
        setProgressVisible(false);
        setMessage((CharSequence) null);
    }

    public void showLoading() {
        setLoading(true);
        setProgressVisible(true);
        setMessage(R.string.common__loading);
    }

    public void showEnd(boolean isEmpty) {
        // The footer stays at the end of the list: with isEmpty the message is blank, otherwise
        // the no-more text shows.
        setLoading(true);
        setProgressVisible(false);
        if (isEmpty) {
            setMessage((CharSequence) null);
        } else {
            setMessage(R.string.common__no_more);
        }
    }

    public void showError(@Nullable Exception e) {
        setLoading(true);
        setProgressVisible(false);
        setMessage(R.string.common__failed_to_load);
    }
}
