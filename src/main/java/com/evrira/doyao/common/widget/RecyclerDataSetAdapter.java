package com.evrira.doyao.common.widget;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * RecyclerView adapter over a list of items that a data set view replaces or clears as pages load.
 */
public abstract class RecyclerDataSetAdapter<E> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<E> items = new ArrayList<>();

    public E getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void replaceAll(Collection<? extends E> collection) {
        // Copied first because collection may be the list the pager keeps adding to.
        List<E> temp = new ArrayList<>(collection);
        items.clear();
        items.addAll(temp);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
