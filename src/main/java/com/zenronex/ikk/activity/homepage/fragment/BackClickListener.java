package com.zenronex.ikk.activity.homepage.fragment;

import android.view.View;

/**
 * 头部的返回：关闭页面
 */
class BackClickListener implements View.OnClickListener {

	private HomeFragment fragment;

	BackClickListener(HomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.getActivity().finish();
	}
}
