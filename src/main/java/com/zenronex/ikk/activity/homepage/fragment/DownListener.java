package com.zenronex.ikk.activity.homepage.fragment;

import com.zenronex.ikk.view.custom.MyViewPager;

/**
 * 手指按下广告时停止自动翻页
 */
class DownListener implements MyViewPager.OnDownListener {

	private HomeFragment fragment;

	DownListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onDown() {
		fragment.stopAutoScroll();
	}
}
