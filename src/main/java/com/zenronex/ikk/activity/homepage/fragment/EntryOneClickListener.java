package com.zenronex.ikk.activity.homepage.fragment;

import android.view.View;

import com.zenronex.ikk.course.catetory.fragment.TodayOnlineCourseList;
import com.zenretec.capsule.base.BlankActivity;

/**
 * 快捷入口一：今日直播
 */
class EntryOneClickListener implements View.OnClickListener {

	private HomeFragment fragment;

	EntryOneClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		BlankActivity.start(fragment.getActivity(), TodayOnlineCourseList.class, null, null);
	}
}
