/*
 * Row holder for a parent item that toggles between expanded and collapsed on each click of its
 * row, once initClickListener has registered it. Each toggle stores the new state, calls the
 * overridable onStateChanged hook, and then reports the adapter position to an OnExpandListener
 * set from this package, if there is one.
 */
package com.zenretec.capsule.widget.expandable;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenretec.capsule.widget.expandable.model.ParentItem;

/**
 * Description：可展开的viewHolder
 */
public class ExpandableViewHolder<P extends ParentItem<C>, C> extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    P presenter;
    ExpandableAdapter callback;
    @Nullable
    private OnExpandListener expandListener;
    /**
     * Clicks choose between expand and collapse from this flag alone, so it must be set through
     * setExpanded whenever a row is bound to an item with a different state.
     */
    private boolean expanded = false;

    @UiThread
    public ExpandableViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @UiThread
    public void initClickListener() {
        itemView.setOnClickListener(this);
    }

    @UiThread
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @UiThread
    public boolean isExpandable() {
        // Returns true in this class; subclasses can override it to return false.
        return true;
    }

    @UiThread
    void setExpandListener(OnExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    @Override
    @UiThread
    public void onClick(View v) {
        if (this.expanded) {
            collapse();
        } else {
            expand();
        }
    }

    @UiThread
    protected void expand() {
        setExpanded(true);
        // The hook receives false on expand and true on collapse, which is the state before the
        // click.
        onStateChanged(false);
        if (expandListener != null) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being
            // removed or after a data change that has not been laid out yet.
            expandListener.onExpand(getAdapterPosition());
        }
    }

    @UiThread
    protected void collapse() {
        setExpanded(false);
        onStateChanged(true);
        if (expandListener != null) {
            expandListener.onCollapse(getAdapterPosition());
        }
    }

    @UiThread
    public void onStateChanged(boolean expanded) {
        // do nothing
    }


    interface OnExpandListener {
        @UiThread
        void onExpand(int position);

        @UiThread
        void onCollapse(int position);
    }

}
