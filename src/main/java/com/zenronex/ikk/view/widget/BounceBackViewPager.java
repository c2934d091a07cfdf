package com.zenronex.ikk.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 首页之前、末页之后还能再拉一段的ViewPager，松手后回弹；拉过一定距离时通知刷新监听者。
 */
public class BounceBackViewPager extends ViewPager {

	public interface onRefreshingListener {
		void onRefreshing();
	}

	private boolean headRefresh;
	private boolean tailRefresh;
	private boolean refreshing;
	private onRefreshingListener refreshingListener;
	private float lastX;
	private float overscroll;

	public BounceBackViewPager(Context context) {
		super(context);
	}

	public BounceBackViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 首页前、末页后拉动时是否触发刷新 */
	public void setNeedRefreshing(boolean head, boolean tail) {
		headRefresh = head;
		tailRefresh = tail;
	}

	public void setRefreshingListener(onRefreshingListener listener) {
		refreshingListener = listener;
	}

	/** 回弹并允许再次触发 */
	public void resetRefreshing() {
		refreshing = false;
		overscroll = 0;
		animate().translationX(0).setDuration(200).start();
	}

	private int threshold() {
		return getWidth() / 4;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int last = getAdapter() == null ? 0 : getAdapter().getCount() - 1;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - lastX;
			lastX = ev.getX();
			boolean atHead = getCurrentItem() == 0 && (dx > 0 || overscroll > 0);
			boolean atTail = getCurrentItem() == last && (dx < 0 || overscroll < 0);
			if (atHead || atTail) {
				overscroll += dx / 2;
				setTranslationX(overscroll);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (overscroll != 0) {
				boolean trigger = !refreshing && refreshingListener != null
						&& ((overscroll > threshold() && headRefresh) || (-overscroll > threshold() && tailRefresh));
				if (trigger) {
					refreshing = true;
					refreshingListener.onRefreshing();
				} else {
					resetRefreshing();
				}
				overscroll = 0;
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
