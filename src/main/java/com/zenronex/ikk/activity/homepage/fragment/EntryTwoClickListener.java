package com.zenronex.ikk.activity.homepage.fragment;

import android.view.View;

import com.zenronex.ikk.course.catetory.fragment.CategoryFragment;
import com.zenretec.capsule.base.BlankActivity;

/**
 * 快捷入口二：全部分类
 */
class EntryTwoClickListener implements View.OnClickListener {

	private HomeFragment fragment;

	EntryTwoClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		BlankActivity.start(fragment.getActivity(), CategoryFragment.class, null, "全部分类");
	}
}
