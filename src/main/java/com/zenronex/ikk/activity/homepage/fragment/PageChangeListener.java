package com.zenronex.ikk.activity.homepage.fragment;

import android.support.v4.view.ViewPager;

import com.zenronex.ikk.R;

/**
 * 广告翻页：记下页码、标出当前的点；手指放开后继续自动翻页
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {

	private HomeFragment fragment;

	PageChangeListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageSelected(int position) {
		fragment.pageIndex = position;
		int count = fragment.indicatorContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			fragment.indicatorContainer.getChildAt(i).setBackgroundResource(
					i == position % count ? R.drawable.round_blue_normal : R.drawable.round_gray_normal);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE && !fragment.isAutoScrolling) {
			fragment.startAutoScroll();
		}
	}
}
