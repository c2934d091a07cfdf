package com.zenronex.ikk.activity.homepage.fragment;

import android.view.View;

import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.course.MyCourseFragment;

/**
 * 快捷入口三：我的课程
 */
class EntryThreeClickListener implements View.OnClickListener {

	private HomeFragment fragment;

	EntryThreeClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		SimpleBackActivity.start(fragment.getActivity(), null, null, MyCourseFragment.class);
	}
}
