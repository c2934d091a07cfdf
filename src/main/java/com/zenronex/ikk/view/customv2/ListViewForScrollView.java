package com.zenronex.ikk.view.customv2;

import android.content.Context;
import android.util.AttributeSet;

import com.zenronex.ikk.view.custom.MyListView;

/** 放在ScrollView中的列表，见view.custom.MyListView */
public class ListViewForScrollView extends MyListView {

	public ListViewForScrollView(Context context) {
		super(context);
	}

	public ListViewForScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
