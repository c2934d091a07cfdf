package com.zenronex.ikk.activity.setting;

import android.view.View;

/**
 * 选中“开启夜间免打扰”：切换勾选标记并保存
 */
class EnableDisturbClickListener implements View.OnClickListener {

	private final NightDisturbSettingFragment fragment;

	EnableDisturbClickListener(NightDisturbSettingFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.enabledIndicator.setVisibility(View.VISIBLE);
		fragment.disabledIndicator.setVisibility(View.GONE);
		fragment.saveSetting();
	}
}
