package com.zenronex.ikk.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 与ViewPager联动的标签栏：每页一个标签，选中页下方画指示条，标签右上角可显示消息数。
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip tabStrip;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener pageChangeListener;
	private final InternalPageChangeListener internalPageChangeListener = new InternalPageChangeListener();
	private int tabViewLayoutId;
	private int tabViewTextViewId;
	private boolean distributeEvenly;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setHorizontalScrollBarEnabled(false);
		setFillViewport(true);
		tabStrip = new TabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	/** 标签用的布局和其中显示标题的TextView */
	public void setCustomTabView(int layoutResId, int textViewId) {
		tabViewLayoutId = layoutResId;
		tabViewTextViewId = textViewId;
	}

	public void setSelectedIndicatorColors(int... colors) {
		tabStrip.indicatorPaint.setColor(colors[0]);
		tabStrip.invalidate();
	}

	public void setIndicatorWidth(int width) {
		tabStrip.indicatorWidth = width;
		tabStrip.invalidate();
	}

	public void showBottomBorderThickness(boolean show) {
		tabStrip.showBottomBorder = show;
		tabStrip.invalidate();
	}

	public void setDistributeEvenly(boolean distributeEvenly) {
		this.distributeEvenly = distributeEvenly;
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	public void setViewPager(ViewPager pager) {
		tabStrip.removeAllViews();
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(internalPageChangeListener);
		}
		viewPager = pager;
		if (pager != null) {
			pager.addOnPageChangeListener(internalPageChangeListener);
			populateTabStrip();
		}
	}

	/** 第position个标签的消息数，0时隐藏 */
	public void setMessageCount(int position, int count) {
		TextView badge = getBadge(position);
		if (badge != null) {
			badge.setText(String.valueOf(count));
			badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
	}

	public void setMessageVisible(int position, int visibility) {
		TextView badge = getBadge(position);
		if (badge != null) {
			badge.setVisibility(visibility);
		}
	}

	/** 改第position个标签的标题 */
	public void setTabTitle(int position, String title) {
		if (position < 0 || position >= tabStrip.getChildCount()) {
			return;
		}
		View tabView = ((FrameLayout) tabStrip.getChildAt(position)).getChildAt(0);
		TextView titleView = tabViewTextViewId != 0 ? (TextView) tabView.findViewById(tabViewTextViewId)
				: (TextView) tabView;
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	private TextView getBadge(int position) {
		if (position < 0 || position >= tabStrip.getChildCount()) {
			return null;
		}
		return (TextView) ((FrameLayout) tabStrip.getChildAt(position)).getChildAt(1);
	}

	private void populateTabStrip() {
		PagerAdapter adapter = viewPager.getAdapter();
		Context context = getContext();
		for (int i = 0; i < adapter.getCount(); i++) {
			View tabView;
			TextView title;
			if (tabViewLayoutId != 0) {
				tabView = LayoutInflater.from(context).inflate(tabViewLayoutId, tabStrip, false);
				title = (TextView) tabView.findViewById(tabViewTextViewId);
			} else {
				title = new TextView(context);
				title.setGravity(Gravity.CENTER);
				int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
						getResources().getDisplayMetrics());
				title.setPadding(pad, pad, pad, pad);
				tabView = title;
			}
			if (title == null && tabView instanceof TextView) {
				title = (TextView) tabView;
			}
			if (title != null) {
				title.setText(adapter.getPageTitle(i));
			}
			FrameLayout tab = new FrameLayout(context);
			tab.addView(tabView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, Gravity.CENTER));
			TextView badge = new TextView(context);
			badge.setTextColor(Color.WHITE);
			badge.setBackgroundColor(Color.RED);
			badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			badge.setVisibility(View.GONE);
			tab.addView(badge, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			LinearLayout.LayoutParams lp = distributeEvenly
					? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabStrip.addView(tab, lp);
			tab.setSelected(i == viewPager.getCurrentItem());
		}
		tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
	}

	private void scrollToTab(int tabIndex, int positionOffset) {
		View selected = tabStrip.getChildAt(tabIndex);
		if (selected != null) {
			scrollTo(selected.getLeft() + positionOffset, 0);
		}
	}

	private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (position < tabStrip.getChildCount()) {
				tabStrip.onViewPagerPageChanged(position, positionOffset);
				View tab = tabStrip.getChildAt(position);
				scrollToTab(position, tab == null ? 0 : (int) (positionOffset * tab.getWidth()));
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < tabStrip.getChildCount(); i++) {
				tabStrip.getChildAt(i).setSelected(i == position);
			}
			tabStrip.onViewPagerPageChanged(position, 0f);
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}
	}

	private static class TabStrip extends LinearLayout {
		final Paint indicatorPaint = new Paint();
		final Paint borderPaint = new Paint();
		int indicatorWidth;
		boolean showBottomBorder = true;
		int selectedPosition;
		float selectionOffset;

		TabStrip(Context context) {
			super(context);
			setWillNotDraw(false);
			indicatorPaint.setColor(0xFF33B5E5);
			borderPaint.setColor(0x1A000000);
		}

		void onViewPagerPageChanged(int position, float positionOffset) {
			selectedPosition = position;
			selectionOffset = positionOffset;
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			float density = getResources().getDisplayMetrics().density;
			if (getChildCount() > 0) {
				View tab = getChildAt(selectedPosition);
				float left = tab.getLeft();
				float right = tab.getRight();
				View next = getChildAt(selectedPosition + 1);
				if (selectionOffset > 0f && next != null) {
					left = selectionOffset * next.getLeft() + (1f - selectionOffset) * left;
					right = selectionOffset * next.getRight() + (1f - selectionOffset) * right;
				}
				if (indicatorWidth > 0) {
					float center = (left + right) / 2;
					left = center - indicatorWidth / 2f;
					right = center + indicatorWidth / 2f;
				}
				canvas.drawRect(left, height - 3 * density, right, height, indicatorPaint);
			}
			if (showBottomBorder) {
				canvas.drawRect(0, height - density, getWidth(), height, borderPaint);
			}
		}
	}
}
