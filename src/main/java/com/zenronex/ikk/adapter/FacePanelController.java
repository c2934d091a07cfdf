package com.zenronex.ikk.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.zenronex.ikk.view.custom.ChatEditText;
import com.viewpagerindicator.CirclePageIndicator;

/** 表情面板，即FacePagerAdapter：建好各页表情并装到pager上 */
public class FacePanelController extends FacePagerAdapter {

	public FacePanelController(Context context, ViewPager viewPager, ChatEditText editText,
			CirclePageIndicator indicator) {
		super(context, viewPager, editText, indicator);
	}
}
