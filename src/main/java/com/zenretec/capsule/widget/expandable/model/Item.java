package com.zenretec.capsule.widget.expandable.model;

/**
 * Description：展开后列表中的一行，分组行或子项行
 */
public class Item<G, C> {
    private final G group;
    private final C child;
    private final int groupPosition;
    private final int childPosition;

    private Item(G group, C child, int groupPosition, int childPosition) {
        this.group = group;
        this.child = child;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
    }

    public static <G, C> Item<G, C> ofGroup(G group, int groupPosition) {
        return new Item<G, C>(group, null, groupPosition, -1);
    }

    public static <G, C> Item<G, C> ofChild(G group, C child, int groupPosition, int childPosition) {
        return new Item<G, C>(group, child, groupPosition, childPosition);
    }

    public boolean isGroup() {
        return childPosition == -1;
    }

    public G getGroup() {
        return group;
    }

    public C getChild() {
        return child;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public int getChildPosition() {
        return childPosition;
    }
}
