package com.zenronex.ikk.activity.homepage.fragment;

import android.view.View;

import com.zenronex.ikk.course.catetory.fragment.CategoryFragment;
import com.zenronex.ikk.R;
import com.zenretec.capsule.base.BlankActivity;

/**
 * 活动期间插在最前的"新媒体课程"广告：打开课程分类
 */
class FirstItemClickListener implements View.OnClickListener {

	private HomeFragment fragment;

	FirstItemClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		BlankActivity.start(fragment.getActivity(), CategoryFragment.class, null, fragment.getString(R.string.banner_xmt));
	}
}
