/*
 * An array-backed adapter that shows each item's text in a TextView and narrows the shown items by
 * a typed prefix. items is what the adapter reports and binds. The first filtering run copies it
 * into originalItems; from then on, addAll and clear edit that full copy, while items holds only
 * the last filter result. The lock guards both lists between the UI thread and the Filter's worker
 * thread, and notifyOnChange decides whether addAll and clear notify at once.
 */
package com.evrira.doyao.common.widget.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.evrira.doyao.common.widget.BaseItemAdapter;

public class FilterableArrayAdapter<T> extends BaseItemAdapter<T> implements Filterable {
    private int resource;
    private int dropDownResource;
    /**
     * The rows currently shown; each filter result replaces this list wholesale.
     */
    private List<T> items = new ArrayList<>();
    private int fieldId;
    /**
     * Starts false, so addAll and clear stay silent until notifyDataSetChanged runs once and turns
     * it on.
     */
    private boolean notifyOnChange;
    private Object lock = new Object();
    /**
     * Null until the first filtering; after that, the unfiltered list that edits go to.
     */
    private ArrayList<T> originalItems;
    private ArrayItemFilter filter;

    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            // Once filtering has started, new items join the full list and appear in items only
            // when the filter runs again.
            if (originalItems != null) {
                originalItems.addAll(collection);
            } else {
                items.addAll(collection);
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    public FilterableArrayAdapter<T> replaceAll(Collection<? extends T> collection) {
        // Silences clear and addAll so the replacement sends a single notification at the end,
        // which also turns notify-on-change back on.
        setNotifyOnChange(false);
        if (collection != null) {
            // Copied first so a collection backed by this adapter's own list isn't emptied by
            // clear before it is read.
            ArrayList<T> temp = new ArrayList<>(collection);
            clear();
            addAll(temp);
        } else {
            clear();
        }
        notifyDataSetChanged();
        return this;
    }

    public void clear() {
        synchronized (lock) {
            if (originalItems != null) {
                originalItems.clear();
            } else {
                items.clear();
            }
        }
        if (notifyOnChange) notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every explicit notification re-enables automatic notifying, undoing
        // setNotifyOnChange(false).
        notifyOnChange = true;
    }

    public void setNotifyOnChange(boolean notifyOnChange) {
        this.notifyOnChange = notifyOnChange;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever filtering changes the shown list.
        return position;
    }

    @Override
    public View createView(LayoutInflater inflater, int position, ViewGroup parent) {
        return inflater.inflate(resource, parent, false);
    }

    @Override
    public void bindView(T item, int position, View itemView, boolean cached) {
        TextView text;

        try {
            if (fieldId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) itemView;
            } else {
                //  Otherwise, find the TextView field within the layout
                text = (TextView) itemView.findViewById(fieldId);
            }
        } catch (ClassCastException e) {
            Log.e("ArrayAdapter", "You must supply a resource ID for a TextView");
            throw new IllegalStateException(
                    "ArrayAdapter requires the resource ID to be a TextView", e);
        }
        // CharSequence items are set as they are, keeping any styling; other items use toString,
        // so a null item fails here.
        if (item instanceof CharSequence) {
            text.setText((CharSequence) item);
        } else {
            text.setText(item.toString());
        }
    }

    @Override
    public View createDropDownView(LayoutInflater inflater, int position, ViewGroup parent) {
        return inflater.inflate(dropDownResource, parent, false);
    }

    @Override
    public void bindDropDownView(T item, int position, View itemView, boolean cached) {
        // Drop-down rows bind exactly like normal rows and differ only in being inflated from
        // dropDownResource.
        bindView(item, position, itemView, cached);
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every caller shares one filter.
        if (filter == null) {
            filter = new ArrayItemFilter();
        }
        return filter;
    }

    private class ArrayItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first run snapshots the current list as the full list that later runs filter
            // from.
            if (originalItems == null) {
                synchronized (lock) {
                    originalItems = new ArrayList<>(items);
                }
            }

            // A null or empty prefix restores a copy of the full list.
            if (prefix == null || prefix.length() == 0) {
                ArrayList<T> list;
                synchronized (lock) {
                    list = new ArrayList<>(originalItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Matching ignores case: both the prefix and each item's text are lowercased.
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<T> values;
                synchronized (lock) {
                    // Works on a copy taken under the lock, so a concurrent addAll or clear can't
                    // change the list during the loop.
                    values = new ArrayList<>(originalItems);
                }

                final int count = values.size();
                final ArrayList<T> newValues = new ArrayList<>();

                for (int i = 0; i < count; i++) {
                    final T value = values.get(i);
                    final String valueText = value.toString().toLowerCase();

                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString)) {
                        newValues.add(value);
                    } else {
                        // Otherwise each space-separated word is tried. For example, "new york"
                        // with prefix "yo" fails as a whole but matches on "york", while prefix "w
                        // y" matches neither and the item is left out.
                        final String[] words = valueText.split(" ");
                        for (String word : words) {
                            if (word.startsWith(prefixString)) {
                                newValues.add(value);
                                // Stops at the first matching word so an item is added at most
                                // once.
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and swaps the shown list for the result.
            items = (List<T>) results.values;
            // A non-empty result notifies a change; an empty one invalidates the data set.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
