/*
 * Row holder for a RecyclerView child row, with package-visible slots for the adapter and the
 * child item of type C.
 */
package com.zenretec.capsule.widget.expandable;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Description：基本viewHolder
 */
public class BaseViewHolder<C> extends RecyclerView.ViewHolder {
    ExpandableAdapter presenter;
    C data;

    public BaseViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
