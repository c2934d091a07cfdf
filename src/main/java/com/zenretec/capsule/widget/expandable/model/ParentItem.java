package com.zenretec.capsule.widget.expandable.model;

import java.util.List;

/**
 * Description：含子项的父项
 */
public interface ParentItem<C> {

    List<C> getChildren();
}
