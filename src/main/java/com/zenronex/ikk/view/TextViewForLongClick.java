/*
 * A TextView whose long press is routed only to a listener stored through setLongClickListener,
 * instead of TextView's normal long-click handling.
 */
package com.zenronex.ikk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewForLongClick extends TextView {
	
	private OnLongClickListener listener;

	/**
	 * The four-argument TextView constructor exists only on newer platform levels; the annotation
	 * silences the lint check for it.
	 */
	@SuppressLint("NewApi")
	public TextViewForLongClick(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public TextViewForLongClick(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public TextViewForLongClick(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewForLongClick(Context context) {
		super(context);
	}

	@Override
	public boolean performLongClick() {
		if (listener != null) {
			listener.onLongClick(this);
		}
		return true;
	}

	public void setLongClickListener(OnLongClickListener listener) {
		this.listener = listener;
	}
	
	

}
