package com.zenronex.ikk.view.decotator;

import android.content.Context;

/** 列表分隔线，见support库的DividerItemDecoration */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

	public DividerItemDecoration(Context context, int orientation) {
		super(context, orientation);
	}
}
