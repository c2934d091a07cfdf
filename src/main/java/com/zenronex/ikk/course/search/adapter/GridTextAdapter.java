/*
 * A grid variant of TabAdapter that inflates its own cell layout and marks the cell at
 * selectedPosition as selected. It starts with no selection, and it reads items through gridItems,
 * which holds the same list passed to the parent constructor.
 */
package com.zenronex.ikk.course.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrira.doyao.common.widget.ViewUtils;
import com.zenronex.ikk.R;

import java.util.List;

public class GridTextAdapter extends TabAdapter {
    public List gridItems;

    public GridTextAdapter(Context context, List items) {
        super(context, items);
        gridItems = items;
        // -1 matches no position, so no cell is highlighted until one is chosen; TabAdapter alone
        // would leave 0.
        selectedPosition = -1;

    }


    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        // Cells are reused through the tag holder, and the selected flag is set on every bind so a
        // recycled cell does not keep an old highlight.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.item_grirdtext, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) ViewUtils.findView(convertView, R.id.item_text);
            holder.rootLayout = (LinearLayout) ViewUtils.findView(convertView, R.id.root_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == selectedPosition) {
            holder.textView.setSelected(true);
        } else {
            holder.textView.setSelected(false);
        }

        // Cell text is the item's toString.
        holder.textView.setText(gridItems.get(position).toString());

        return convertView;
    }


    static final class ViewHolder {
        LinearLayout rootLayout;
        TextView textView;
    }

}
