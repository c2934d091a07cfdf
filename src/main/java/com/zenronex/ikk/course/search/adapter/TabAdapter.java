/*
 * Base single-choice list adapter. Each row shows an item's toString and is set selected when its
 * position equals selectedPosition. setSelectedPosition stores the index and triggers a redraw, so
 * the highlight follows the stored value. getSelectedPosition lets owners compare a tap against
 * the current choice. GridTextAdapter extends it with a grid cell layout and a -1 starting value.
 */
package com.zenronex.ikk.course.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrira.doyao.common.widget.ViewUtils;
import com.zenronex.ikk.R;

import java.util.List;

public class TabAdapter extends BaseAdapter {

    /**
     * Defaults to 0, so the first row starts selected unless a subclass changes it; any value
     * outside 0 to count-1 selects no row.
     */
    protected int selectedPosition;

    protected List items;

    protected Context context;

    public TabAdapter(Context context, List items) {
        this.context = context;
        this.items = items;

    }


    @Override
    public int getCount() {
        // items must not be null here, unlike the null checks in the history and hot-word
        // adapters.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.app_item_tab_item, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) ViewUtils.findView(convertView, R.id.item_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the flag because rows are recycled through the ViewHolder tag.
        if (position == selectedPosition) {
            holder.textView.setSelected(true);
        } else {
            holder.textView.setSelected(false);
        }

        holder.textView.setText(items.get(position).toString());

        return convertView;
    }


    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws at once, so callers that set the index need no separate notify.
        notifyDataSetChanged();
    }

    static final class ViewHolder {
        TextView textView;
    }

}
