/*
 * Lets an activity supply its host view and request the overlaid top layout.
 */
package com.zenretec.capsule.base.layout;

public interface ViewHost<T> {

    T getHostView();

    boolean isTopLayout();
}
