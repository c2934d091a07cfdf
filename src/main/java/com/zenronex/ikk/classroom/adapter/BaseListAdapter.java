/*
 * Base for list adapters that keep their own item list and reuse row views: getView inflates a row
 * once through createItemView, stores the holder from createHolder as the view's tag, and on later
 * calls takes that holder back and only binds the new position.
 */
package com.zenronex.ikk.classroom.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * List Adapter模板
 *
 **/
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> items;
    protected Context context;

    public BaseListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    /**
     * 替换列表项
     *
     * @param tempMsgs
     */
    public void replaceItems(List<T> tempMsgs) {
        // Copies the given items into the adapter's own list, so later changes to tempMsgs show
        // only after another replaceItems call.
        items.clear();
        items.addAll(tempMsgs);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever the items are replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        BaseViewHolder holder;
        if (convertView == null) {
            convertView = createItemView();
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            // Every recycled view is expected to come from this adapter and carry its holder as
            // tag.
            holder = (BaseViewHolder) convertView.getTag();
        }

        holder.bind(position);

        return convertView;
    }

    protected abstract View createItemView();

    protected abstract BaseViewHolder createHolder(View convertView);

    /**
     * An inner, non-static class, so holders can call getItem on their adapter.
     */
    public abstract class BaseViewHolder {

        protected BaseViewHolder() {
        }

        public abstract void bind(int position);
    }

}
