/*
 * A two-tab title bar in which each tab, and the indicator under it, takes half the screen width,
 * with page1Selected tracking the active half. A tap on the inactive tab calls setSelection, which
 * moves the indicator and swaps the highlighted title colour. The tap handler then tells the
 * PageSwicherSwichListener the tapped view and its 1-based index. Calling setSelection directly
 * updates the display but does not notify.
 */
package com.zenronex.ikk.view.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

public class PageSwitcherTitle extends RelativeLayout {

	private TextView tv_page_swicher_indicator;

	Button page1;
	Button page2;

	private TextView tv_page_swicher_vertical_line;
	private View page_indicator;

	PageSwicherSwichListener switchListener;

	/**
	 * 屏宽
	 */
	private int screenWidth;

	boolean page1Selected = true;

	public PageSwitcherTitle(Context context) {
		super(context);
		init();
	}

	public PageSwitcherTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PageSwitcherTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		View.inflate(getContext(), R.layout.view_page_swicher_title, this);

		this.screenWidth = getResources().getDisplayMetrics().widthPixels;
		this.page_indicator = findViewById(R.id.page_indicator);
		this.page1 = (Button) findViewById(R.id.tv_page1);
		this.page2 = (Button) findViewById(R.id.tv_page2);
		// Looks up the same id as page_indicator, so both fields refer to one view. As a result,
		// hideDeviderLine hides the sliding indicator along with the vertical line.
		this.tv_page_swicher_indicator = (TextView) findViewById(R.id.page_indicator);
		tv_page_swicher_vertical_line = (TextView) findViewById(R.id.tv_page_swicher_vertical_line);

		initChildLayoutParams();

		setOnClickListener();
	}

	/**
	 * 设置各分页宽度、指示器宽度
	 */
	private void initChildLayoutParams() {

		// A 1080 px screen gives each tab and the indicator 540 px, which is also the indicator's
		// offset when the second tab is selected.
		page_indicator.getLayoutParams().width = screenWidth / 2;

		page1.getLayoutParams().width = screenWidth / 2;
		page2.getLayoutParams().width = screenWidth / 2;
	}

	/**
	 * 绑定点击事件
	 */
	private void setOnClickListener() {

		page1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps on the tab that is already selected are ignored, so the listener hears only
				// real changes.
				if (!page1Selected) {
					setSelection(1);
					if (switchListener != null) {
						switchListener.swich(page1, 1);
					}
				}
			}
		});

		page2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (page1Selected) {
					setSelection(2);
					if (switchListener != null) {
						switchListener.swich(page2, 2);
					}
				}
			}
		});

	}

	/**
	 * 隐藏分割线
	 */
	public void hideDeviderLine() {
		// GONE removes the hidden views from the layout, so they take up no space.
		tv_page_swicher_vertical_line.setVisibility(View.GONE);
		tv_page_swicher_indicator.setVisibility(View.GONE);
	}

	public void setPageSwicherSwichListener(
			PageSwicherSwichListener switchListener) {
		this.switchListener = switchListener;
	}

	/**
	 * 设置分页标题
	 * 
	 * @param page1Title
	 *            第一页标题
	 * @param page2Title
	 *            第二页标题
	 */
	public void setPageTitle(int page1Title, int page2Title) {
		page1.setText(page1Title);
		page2.setText(page2Title);
	}

	/**
	 * 设置分页标题
	 * 
	 * @param page1Title
	 *            第一页标题
	 * @param page2Title
	 *            第二页标题
	 */
	public void setPageTitle(String page1Title, String page2Title) {
		page1.setText(page1Title);
		page2.setText(page2Title);
	}

	/**
	 * 设置指定位置页面的选中状态
	 * 
	 * @param position
	 *            指定位置
	 */
	@TargetApi(11)
	public void setSelection(int position) {
		// Only 1 selects the first tab; any other value, such as 0 or 3, selects the second.
		if (position == 1) {
			page1Selected = true;
			// From Honeycomb on, setX moves the indicator. Earlier versions set the left margin of
			// its RelativeLayout params to the same offset.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				page_indicator.setX(0);
			} else {
				((RelativeLayout.LayoutParams) page_indicator
						.getLayoutParams()).leftMargin = 0;
			}
			page1.setTextColor(getResources().getColor(R.color.orange));
			page2.setTextColor(0xff555555);
		} else {
			page1Selected = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				page_indicator.setX(screenWidth / 2);
			} else {
				((RelativeLayout.LayoutParams) page_indicator
						.getLayoutParams()).leftMargin = screenWidth / 2;
			}
			page1.setTextColor(0xff555555);
			page2.setTextColor(getResources().getColor(R.color.orange));
		}
	}

	public interface PageSwicherSwichListener {
		/**
		 * @param obj
		 *            要切换的页面
		 * @param pageIndex
		 *            要切换的页号（从1开始）
		 */
		public void swich(View obj, int pageIndex);
	}
}
