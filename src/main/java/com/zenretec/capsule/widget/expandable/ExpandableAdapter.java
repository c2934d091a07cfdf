package com.zenretec.capsule.widget.expandable;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zenretec.capsule.widget.expandable.model.ExpandableGroup;
import com.zenretec.capsule.widget.expandable.model.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description：可展开的RecyclerView适配器。分组和展开分组的子项平铺在items里，
 * 点击分组行展开或收起它的子项。
 */
public abstract class ExpandableAdapter<G extends ExpandableGroup<C>, C, GVH extends ExpandableViewHolder<G, C>, CVH extends BaseViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_GROUP = 0;
    private static final int TYPE_CHILD = 1;

    protected final List<G> groups;
    protected final List<Item<G, C>> items = new ArrayList<>();
    private final Map<G, Boolean> expandState = new HashMap<>();

    public ExpandableAdapter(List<G> groups) {
        this.groups = groups;
        buildItems();
    }

    @NonNull
    public abstract GVH onCreateGroupViewHolder(@NonNull ViewGroup parent, int viewType);

    @NonNull
    public abstract CVH onCreateChildViewHolder(@NonNull ViewGroup parent, int viewType);

    public abstract void bindGroupView(@NonNull GVH holder, int groupPosition, @NonNull G group);

    public abstract void bindChildView(@NonNull CVH holder, int groupPosition, int childPosition, @NonNull C content);

    protected boolean isExpanded(G group) {
        Boolean expanded = expandState.get(group);
        return expanded == null ? group.isExpandedByDefault() : expanded;
    }

    protected void setExpandedState(G group, boolean expand) {
        expandState.put(group, expand);
    }

    /**
     * 分组数据变化后重建列表行；notify为true时刷新整个列表
     */
    public void notifyGroup(boolean notify) {
        buildItems();
        if (notify) {
            notifyDataSetChanged();
        }
    }

    private void buildItems() {
        items.clear();
        for (int g = 0; g < groups.size(); g++) {
            G group = groups.get(g);
            items.add(Item.<G, C>ofGroup(group, g));
            if (isExpanded(group)) {
                addChildren(items.size(), group, g);
            }
        }
    }

    private int addChildren(int at, G group, int groupPosition) {
        List<C> children = group.getChildren();
        int count = children == null ? 0 : children.size();
        for (int c = 0; c < count; c++) {
            items.add(at + c, Item.ofChild(group, children.get(c), groupPosition, c));
        }
        return count;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isGroup() ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Item<G, C> item = items.get(position);
        if (item.isGroup()) {
            GVH groupHolder = (GVH) holder;
            groupHolder.presenter = item.getGroup();
            groupHolder.callback = this;
            groupHolder.setExpanded(isExpanded(item.getGroup()));
            groupHolder.setExpandListener(new ExpandableViewHolder.OnExpandListener() {
                @Override
                public void onExpand(int adapterPosition) {
                    expandAt(adapterPosition);
                }

                @Override
                public void onCollapse(int adapterPosition) {
                    collapseAt(adapterPosition);
                }
            });
            groupHolder.initClickListener();
            bindGroupView(groupHolder, item.getGroupPosition(), item.getGroup());
        } else {
            CVH childHolder = (CVH) holder;
            childHolder.presenter = this;
            childHolder.data = item.getChild();
            bindChildView(childHolder, item.getGroupPosition(), item.getChildPosition(), item.getChild());
        }
    }

    private void expandAt(int position) {
        if (position < 0 || position >= items.size() || !items.get(position).isGroup()) {
            return;
        }
        Item<G, C> item = items.get(position);
        if (isExpanded(item.getGroup())) {
            return;
        }
        setExpandedState(item.getGroup(), true);
        int count = addChildren(position + 1, item.getGroup(), item.getGroupPosition());
        notifyItemRangeInserted(position + 1, count);
    }

    private void collapseAt(int position) {
        if (position < 0 || position >= items.size() || !items.get(position).isGroup()) {
            return;
        }
        Item<G, C> item = items.get(position);
        setExpandedState(item.getGroup(), false);
        int count = 0;
        while (position + 1 < items.size() && !items.get(position + 1).isGroup()) {
            items.remove(position + 1);
            count++;
        }
        if (count > 0) {
            notifyItemRangeRemoved(position + 1, count);
        }
    }
}
