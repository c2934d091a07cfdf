/*
 * A ViewPager whose touch swiping can be switched off. When enabledSliding is false, both touch
 * handling and interception return false, so the pager ignores drags while children still get
 * events.
 */
package com.zenronex.ikk.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DisableSlidingViewPager extends ViewPager {
	private boolean enabledSliding = true;

	public DisableSlidingViewPager(Context context) {
		super(context);
	}

	public DisableSlidingViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enabledSliding(boolean enabled) {
		this.enabledSliding = enabled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (this.enabledSliding) {
			return super.onTouchEvent(ev);
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (enabledSliding) {
			try {
				return super.onInterceptTouchEvent(ev);
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
}
