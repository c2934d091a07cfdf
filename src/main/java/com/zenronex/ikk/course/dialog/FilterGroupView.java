/*
 * Builds one titled grid of selectable options from an inflated layout and keeps the chosen index
 * in its GridTextAdapter. A tap on an item that is not already selected moves the selection, tells
 * the SelectionListener, then redraws the grid. Tapping the current item does nothing. Callers
 * read and preset the index through getSelected and setSelected, and reach titleView and rootView
 * directly to label the group and attach it.
 */
package com.zenronex.ikk.course.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.evrira.doyao.common.widget.ViewUtils;
import com.zenronex.ikk.R;
import com.zenronex.ikk.course.search.adapter.GridTextAdapter;

import java.util.List;

public class FilterGroupView {

    View rootView;
    TextView titleView;
    GridView gridView;

    public GridTextAdapter adapter;

    SelectionListener listener;

    public FilterGroupView(Context context, List list, SelectionListener listener) {

        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_filter_item, null);

        titleView = (TextView) ViewUtils.findView(rootView, R.id.filter_title);

        gridView = (GridView) ViewUtils.findView(rootView, R.id.filter_gridview);

        adapter = new GridTextAdapter(context, list);

        gridView.setAdapter(adapter);

        this.listener = listener;

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Re-tapping the selected item returns early, so the listener fires only on a real
                // change.
                if (position == adapter.getSelectedPosition())
                    return;
                adapter.setSelectedPosition(position);
                listener.onSelectionChanged();
                adapter.notifyDataSetChanged();
            }
        });

    }


    public int getSelected() {
        return adapter.getSelectedPosition();
    }

    /**
     * Unlike a tap, this does not call the listener; the adapter redraws itself when the index is
     * set.
     */
    public void setSelected(int index) {
        adapter.setSelectedPosition(index);
    }


    public static abstract class SelectionListener {
        public abstract void onSelectionChanged();
    }
}
