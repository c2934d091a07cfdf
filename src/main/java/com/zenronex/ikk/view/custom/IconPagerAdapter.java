package com.zenronex.ikk.view.custom;

/**
 * Gives a drawable resource id for each page index, along with the page count.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    int getCount();
}
