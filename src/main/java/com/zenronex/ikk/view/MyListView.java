package com.zenronex.ikk.view;

import android.content.Context;
import android.util.AttributeSet;

/** 见view.custom.MyListView */
public class MyListView extends com.zenronex.ikk.view.custom.MyListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
