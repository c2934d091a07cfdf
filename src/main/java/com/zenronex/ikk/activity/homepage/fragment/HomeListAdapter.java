package com.zenronex.ikk.activity.homepage.fragment;

import android.content.Context;

/**
 * 首页列表：头部（广告、推荐、合集）下面是精选课程
 */
class HomeListAdapter extends CourseListAdapter {

	HomeListAdapter(HomeFragment fragment, Context context) {
		super(fragment, context);
	}
}
