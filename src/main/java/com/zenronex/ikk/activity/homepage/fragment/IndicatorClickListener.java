package com.zenronex.ikk.activity.homepage.fragment;

import android.view.View;

import com.zenronex.ikk.bean.CourseBean;

import java.util.List;

/**
 * 点击广告页：页码(tag)对广告数取余，打开那个广告的课程或网页
 */
class IndicatorClickListener implements View.OnClickListener {

	private HomeFragment fragment;
	private int count;
	private List bannerList;

	IndicatorClickListener(HomeFragment fragment, int count, List bannerList) {
		this.fragment = fragment;
		this.count = count;
		this.bannerList = bannerList;
	}

	@Override
	public void onClick(View v) {
		fragment.openCourse((CourseBean) bannerList.get((Integer) v.getTag() % count));
	}
}
