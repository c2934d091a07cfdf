package com.zenronex.ikk.activity.homepage.fragment;

import android.view.View;

import com.zenronex.ikk.activity.SimpleBackActivity;
import com.zenronex.ikk.activity.user.fragment.UserCenterFragment;

/**
 * 快捷入口四：个人中心
 */
class EntryFourClickListener implements View.OnClickListener {

	private HomeFragment fragment;

	EntryFourClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		SimpleBackActivity.start(fragment.getActivity(), null, null, UserCenterFragment.class);
	}
}
