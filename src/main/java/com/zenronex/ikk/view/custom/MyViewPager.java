package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** 按下时通知监听者的ViewPager（轮播图据此暂停自动翻页） */
public class MyViewPager extends ViewPager {

	public interface OnDownListener {
		void onDown();
	}

	private OnDownListener onDownListener;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDownListener(OnDownListener listener) {
		onDownListener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && onDownListener != null) {
			onDownListener.onDown();
		}
		return super.dispatchTouchEvent(ev);
	}
}
