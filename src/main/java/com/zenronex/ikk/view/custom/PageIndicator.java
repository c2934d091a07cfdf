package com.zenronex.ikk.view.custom;

import android.support.v4.view.ViewPager;

/**
 * This class specifies behaviour for a page indicator widget used with a
 * ViewPager
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Binds the indicator to the ViewPager.
	 * 
	 * @param view
	 *            view
	 */
	void setViewPager(ViewPager view);

	/**
	 * Binds the indicator to the ViewPager.
	 * 
	 * @param view
	 *            view
	 * @param initialPosition
	 *            initial position
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * Set current item.
	 * 
	 * @param item
	 *            item
	 */
	void setCurrentItem(int item);

	/**
	 * Set listener.
	 * 
	 * @param listener
	 *            listener
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Notify indicator, that datasource for adapter changed.
	 */
	void notifyDataSetChanged();

}
