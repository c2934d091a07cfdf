package com.evrira.doyao.common.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Splits getView into createView, for a new row, and bindView, which fills a new or recycled row
 * (cached is true for a recycled one). Drop-down rows go the same way.
 */
public abstract class BaseItemAdapter<T> extends BaseAdapter {

    @Override
    public abstract T getItem(int position);

    public abstract View createView(LayoutInflater inflater, int position, ViewGroup parent);

    public abstract void bindView(T item, int position, View itemView, boolean cached);

    public abstract View createDropDownView(LayoutInflater inflater, int position, ViewGroup parent);

    public abstract void bindDropDownView(T item, int position, View itemView, boolean cached);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean cached = convertView != null;
        View view = cached ? convertView : createView(LayoutInflater.from(parent.getContext()), position, parent);
        bindView(getItem(position), position, view, cached);
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        boolean cached = convertView != null;
        View view = cached ? convertView : createDropDownView(LayoutInflater.from(parent.getContext()), position, parent);
        bindDropDownView(getItem(position), position, view, cached);
        return view;
    }
}
