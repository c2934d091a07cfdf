package com.zenronex.ikk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 上下两页的容器：先显示第一个子视图；它滚到底后再向上拉过一段距离，翻到第二个子视图，
 * 第二页在顶部时向下拉则翻回第一页。mBottomKeyboardHeight为底部导航栏的高度，两页都留出这段。
 */
public class ScrollViewContainer extends RelativeLayout {

	/** 底部导航栏的高度，由页面设置 */
	public int mBottomKeyboardHeight;

	private static final float DRAG_RATE = 0.5f;

	private int page;
	private float lastY;
	private float offset;
	private boolean dragging;

	public ScrollViewContainer(Context context) {
		this(context, null);
	}

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int pageHeight() {
		return getMeasuredHeight() - mBottomKeyboardHeight;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int h = pageHeight();
		for (int i = 0; i < getChildCount() && i < 2; i++) {
			View child = getChildAt(i);
			int top = i * h - page * h + (int) offset;
			child.layout(0, top, r - l, top + h);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int h = pageHeight();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(h, 0), MeasureSpec.EXACTLY));
		}
	}

	/** 当前页的子视图还能沿手指方向滚动时，手势留给它 */
	private boolean currentCanScroll(float dy) {
		View current = getChildAt(page);
		return current != null && current.canScrollVertically(dy < 0 ? 1 : -1);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			boolean pullUp = page == 0 && (dy < 0 || offset < 0);
			boolean pullDown = page == 1 && getChildCount() > 1 && (dy > 0 || offset > 0);
			if (dragging || ((pullUp || pullDown) && !currentCanScroll(dy))) {
				dragging = true;
				offset += dy * DRAG_RATE;
				if ((page == 0 && offset > 0) || (page == 1 && offset < 0)) {
					offset = 0;
				}
				requestLayout();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				int threshold = pageHeight() / 8;
				if (page == 0 && -offset > threshold && getChildCount() > 1) {
					page = 1;
				} else if (page == 1 && offset > threshold) {
					page = 0;
				}
				offset = 0;
				requestLayout();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
