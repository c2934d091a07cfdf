package com.zenronex.ikk.activity.setting;

import android.view.View;

/**
 * 选中“关闭夜间免打扰”：切换勾选标记并保存
 */
class DisableDisturbClickListener implements View.OnClickListener {

	private final NightDisturbSettingFragment fragment;

	DisableDisturbClickListener(NightDisturbSettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.enabledIndicator.setVisibility(View.GONE);
		fragment.disabledIndicator.setVisibility(View.VISIBLE);
		fragment.saveSetting();
	}
}
