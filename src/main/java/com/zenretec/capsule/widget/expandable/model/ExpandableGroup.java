package com.zenretec.capsule.widget.expandable.model;

/**
 * Description：可展开的分组
 */
public interface ExpandableGroup<C> extends ParentItem<C> {

    boolean isExpandedByDefault();
}
