/*
 * Keeps a per-item selected flag next to the adapter's item list, for lists whose rows can be
 * picked. Each method that adds, removes or clears items updates selectionMap in step and then
 * calls notifyDataSetChanged, so the map holds an entry for each item added through setData or
 * addData. Selection is keyed by the item itself through HashMap, so items that are equal by
 * equals and hashCode share one flag.
 */
package com.zenronex.ikk.activity.abase.selectable;

import android.content.Context;

import com.zenronex.ikk.activity.abase.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public abstract class SelectableAdapter<T> extends BaseRecyclerAdapter<T> {
    /**
     * Items with no entry here read as unselected in isSelected; a false entry and a missing one
     * differ only for toggleSelected.
     */
    protected HashMap<T, Boolean> selectionMap = new HashMap();
    protected boolean selectMode;

    public SelectableAdapter(Context activity) {
        super(activity);
    }

    /**
     * 清空数据并重置选择列表，新数据默认均为未选择状态
     */
    @Override
    public void setData(List<T> data) {
        // A null argument keeps the current items but still resets every flag to false.
        if (data != null) {
            this.items = data;
        }
        selectionMap.clear();  // 清空选取标记
        if (this.items != null) {
            // setItemsSelected also triggers the redraw, so only the empty branch needs its own
            // notify.
            setItemsSelected(this.items, false);  // 默认不选
        } else {
            notifyDataSetChanged();
        }
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * 往列表中添加数据
     */
    @Override
    public void addData(List<T> list) {
        if (list == null) {
            return;
        }
        items.addAll(list);
        setItemsSelected(list, false);
    }

    /**
     * 将数据从列表中删除
     */
    @Override
    public void removeItem(T item) {
        if(item == null || items == null){
            return;
        }
        // List.remove(Object) drops only the first equal element while the map entry goes
        // entirely, so a duplicate left in the list reads as unselected.
        items.remove(item);
        selectionMap.remove(item);
        notifyDataSetChanged();
    }

    /**
     * 将数据从列表中删除
     */
    public void removeItems(List<T> list) {
        if (list != null) {
            int count = list.size();
            for (int i = 0; i < count; ++i) {
                items.remove(list.get(i));
                selectionMap.remove(list.get(i));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 清空数据和选取状态
     */
    @Override
    public void clearData() {
        items.clear();
        selectionMap.clear();
        notifyDataSetChanged();
    }

    /**
     * 是否已全部选中
     */
    public boolean isAllSelected() {
        // Compares the count of true flags with the list size; an empty list with an empty map
        // gives 0 == 0 and so reports true.
        return items.size() == getSelectedCount();
    }

    /**
     * 设置选中状态
     */
    public void setItemsSelected(List<T> list, boolean state) {
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            selectionMap.put(item, state);
        }
        notifyDataSetChanged();
    }

    public void deselectAll() {
        Iterator<T> iterator = items.iterator();
        while (iterator.hasNext()) {
            T item = iterator.next();
            selectionMap.put(item, false);
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        Iterator<T> i = items.iterator();
        while (i.hasNext()) {
            T item = i.next();
            selectionMap.put(item, true);
        }
        notifyDataSetChanged();
    }

    public void toggleSelected(T item) {
        // Only items that already have an entry can be toggled; others are ignored. No redraw is
        // requested here.
        if (selectionMap.get(item) == null) {
            return;
        }
        selectionMap.put(item, !selectionMap.get(item));
    }

    public boolean isSelected(T item) {
        Boolean selected = selectionMap.get(item);
        if (selected == null) {
            return false;
        }
        return selected;
    }

    public ArrayList<T> getSelectedItems() {
        ArrayList<T> list = new ArrayList<T>();
        // Order follows HashMap iteration, not the order of items in the list.
        Iterator<Entry<T, Boolean>> i = selectionMap.entrySet().iterator();
        while (i.hasNext()) {
            Entry<T, Boolean> entry = i.next();
            if (entry.getValue())
                list.add(entry.getKey());
        }
        return list;
    }

    public int getSelectedCount() {
        int count = 0;
        Iterator<Entry<T, Boolean>> i = selectionMap.entrySet().iterator();
        while (i.hasNext()) {
            Entry<T, Boolean> entry = i.next();
            if (entry.getValue())
                count++;
        }
        return count;
    }
}
