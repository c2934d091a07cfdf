/*
 * Feeds a fragment pager from a non-empty list of page beans. Titles come straight from the beans,
 * and each fragment is built by reflection from the bean's class with the bean's bundle as its
 * arguments.
 */
package com.zenronex.ikk.activity.abase;

import android.support.v4.app.FragmentManager;

import com.zenronex.ikk.activity.FragmentPageBean;

import java.util.List;

public class TabPagerAdapter extends
		BaseFragmentPager {

	private List<FragmentPageBean> pages = null;

	public TabPagerAdapter(FragmentManager fm,
								List<FragmentPageBean> pages) {
		super(fm);
		this.pages = pages;
		if (null == this.pages || this.pages.size() <= 0) {
			throw new RuntimeException(
					"failed to initialize by 'tabs' is null");
		}
	}

	@Override
	public final int getCount() {
		return pages.size();
	}

	@Override
	public final CharSequence getPageTitle(int position) {
		FragmentPageBean bean = pages.get(getRealPosition(position));
		String title = bean.getTitle();
		return title;
	}

	@Override
	protected BaseFragment createFragment(int pos) {
		FragmentPageBean bean = pages.get(getRealPosition(pos));
		BaseFragment fg = null;
		try {
			// On InstantiationException or IllegalAccessException, the stack trace is printed and
			// null is returned.
			fg = (BaseFragment) bean.getFragmentClz().newInstance();
			fg.setArguments(bean.getBundle());
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return fg;
	}

	private int getRealPosition(int pos) {
		// Wraps any position into range; with 4 pages, position 5 gives 1.
		int index = pos % pages.size();
		return index;
	}

}
