/*
 * Wraps a BaseAdapter so a ListView can show fixed views before and after its data rows, and lets
 * those views be added or removed after the adapter is set. The two FixedViewInfo lists are
 * created here, passed to the HeaderViewListAdapter superclass and also kept in fields. addFooter
 * appends to the kept footer list directly, while removal goes through the superclass methods.
 * Every change that alters a list is followed by notifyDataSetChanged on the wrapped adapter.
 */
package com.evrira.doyao.common.widget;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class HeaderFooterListAdapter<E extends BaseAdapter> extends HeaderViewListAdapter {
    private final ArrayList<ListView.FixedViewInfo> headers;
    private final ArrayList<ListView.FixedViewInfo> footers;
    private final ListView listView;
    /**
     * The typed wrapped adapter; getAdapter and getWrappedAdapter both return it, and isEmpty and
     * every change notification go through it.
     */
    private final E adapter;

    @Override
    public ListAdapter getWrappedAdapter() {
        return getAdapter();
    }

    public HeaderFooterListAdapter(ListView listView, E adapter) {
        this(new ArrayList<ListView.FixedViewInfo>(),
                new ArrayList<ListView.FixedViewInfo>(),
                listView, adapter);
    }

    /**
     * Private so the lists given to the superclass and the ones stored here are always the pair
     * built by the public constructor.
     */
    private HeaderFooterListAdapter(ArrayList<ListView.FixedViewInfo> headers,
                                    ArrayList<ListView.FixedViewInfo> footers,
                                    ListView listView, E adapter) {
        super(headers, footers, adapter);
        this.headers = headers;
        this.footers = footers;
        this.listView = listView;
        this.adapter = adapter;
    }

    public HeaderFooterListAdapter<E> addFooter(View v) {
        return addFooter(v, null, false);
    }

    public HeaderFooterListAdapter<E> addFooter(View v, Object data, boolean isSelectable) {
        // FixedViewInfo is an inner class of ListView, so it has to be created through the list
        // view instance held here.
        ListView.FixedViewInfo info = listView.new FixedViewInfo();
        info.view = v;
        info.data = data;
        info.isSelectable = isSelectable;
        footers.add(info);
        // The footer list was changed directly, so the wrapped adapter is told to notify its
        // observers.
        adapter.notifyDataSetChanged();
        return this;
    }

    @Override
    public boolean removeHeader(View v) {
        boolean result = super.removeHeader(v);
        if (result) {
            adapter.notifyDataSetChanged();
        }
        return result;
    }

    public boolean removeAllHeaders(boolean forceDetach) {
        boolean result = false;
        if (!headers.isEmpty()) {
            // Iterates an array copy so the header list can shrink during the loop without
            // breaking the iteration.
            ListView.FixedViewInfo[] infos = headers.toArray(new ListView.FixedViewInfo[headers.size()]);
            for (ListView.FixedViewInfo info : infos) {
                // The call sits before || so every header is removed even once result is already
                // true. Calling super rather than this.removeHeader sends a single notification
                // for the whole batch, below, instead of one per view.
                result = super.removeHeader(info.view) || result;
                // With forceDetach, a view that is still attached to a window after removal is
                // detached by hand.
                if (forceDetach && ViewUtils.isAttached(info.view)) {
                    ViewUtils.detachFromWindow(info.view);
                }
            }
        }
        if (result) {
            adapter.notifyDataSetChanged();
        }
        return result;
    }

    public boolean removeAllFooters(boolean forceDetach) {
        boolean result = false;
        if (!footers.isEmpty()) {
            ListView.FixedViewInfo[] infos = footers.toArray(new ListView.FixedViewInfo[footers.size()]);
            for (ListView.FixedViewInfo info : infos) {
                // Same pattern as the headers: the super call comes first so no footer is skipped,
                // and one notification follows the loop.
                result = super.removeFooter(info.view) || result;
                if (forceDetach && ViewUtils.isAttached(info.view)) {
                    ViewUtils.detachFromWindow(info.view);
                }
            }
        }
        if (result) {
            adapter.notifyDataSetChanged();
        }
        return result;
    }

    @Override
    public boolean removeFooter(View v) {
        boolean result = super.removeFooter(v);
        if (result) {
            adapter.notifyDataSetChanged();
        }
        return result;
    }

    public E getAdapter() {
        return adapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Always false, so callers must check isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEmpty() {
        // Only the wrapped adapter's rows count, so a list with headers or footers but no data
        // items still reports empty.
        return adapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions at or past getCount return false without reaching the superclass; for example,
        // with a count of 5, position 5 gives false.
        return position < getCount() && super.isEnabled(position);
    }
}
