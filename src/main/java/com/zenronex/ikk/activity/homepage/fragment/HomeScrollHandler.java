package com.zenronex.ikk.activity.homepage.fragment;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 首页广告自动翻页：消息0翻到下一页并排下一次
 */
class HomeScrollHandler extends Handler {

	private WeakReference<HomeFragment> fragmentRef;

	HomeScrollHandler(HomeFragment fragment) {
		fragmentRef = new WeakReference<HomeFragment>(fragment);
	}

	@Override
	public void handleMessage(Message msg) {
		HomeFragment fragment = fragmentRef.get();
		if (msg.what != 0 || fragment == null || !fragment.isAutoScrolling || fragment.indicatorViews == null
				|| fragment.indicatorViews.size() == 0) {
			return;
		}
		fragment.pageIndex++;
		int page = fragment.pageIndex % fragment.indicatorViews.size();
		// 回到第一页时不做动画
		fragment.bannerPager.setCurrentItem(page, page != 0);
		fragment.startAutoScroll();
	}
}
