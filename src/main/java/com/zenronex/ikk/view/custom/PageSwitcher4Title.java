/*
 * A four-tab title bar whose tabs and sliding indicator each take a quarter of the screen width. A
 * tab click calls setSelection, which records curPage, moves the indicator under that tab and
 * highlights its title. The click handler then passes the clicked view and the new curPage to the
 * Page4SwicherSwichListener. The third tab has two selected states, 31 and 32, shown by an up or
 * down arrow icon. Clicking it while it is selected toggles between them. Calling setSelection
 * from outside sets the state without notifying the listener.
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

public class PageSwitcher4Title extends RelativeLayout {

	private TextView tv_page3_icon;
	private TextView tv_page3_text;
	private View page_indicator;
	Button page1;
	Button page2;
	View page3;
	Button page4;

	Page4SwicherSwichListener switchListener;
	/**
	 * Holds 1, 2 or 4, or 31/32 for the third tab's two states. It starts at 1, but no colouring
	 * or indicator placement happens until setSelection runs.
	 */
	int curPage = 1;

	/**
	 * 屏宽
	 */
	private int screenWidth;

	public PageSwitcher4Title(Context context) {
		super(context);
		init();
	}

	public PageSwitcher4Title(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PageSwitcher4Title(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		View.inflate(getContext(), R.layout.view_page_swicher, this);

		this.screenWidth = getResources().getDisplayMetrics().widthPixels;
		this.page_indicator = findViewById(R.id.page_indicator);
		this.page1 = (Button) findViewById(R.id.tv_page1);
		this.page2 = (Button) findViewById(R.id.tv_page2);
		this.page3 = findViewById(R.id.tv_page3);
		this.page4 = (Button) findViewById(R.id.tv_page4);
		this.tv_page3_text = (TextView) findViewById(R.id.tv_page3_text);
		this.tv_page3_icon = (TextView) findViewById(R.id.tv_page3_icon);

		initChildLayoutParams();

		setOnClickListener();
	}

	/**
	 * 设置各分页宽度、指示器宽度
	 */
	private void initChildLayoutParams() {

		// Each width is an integer quarter. A 1080 px screen gives 270 px per tab, and a 1081 px
		// screen also gives 270 px, with the remainder assigned to no tab.
		page_indicator.getLayoutParams().width = screenWidth / 4;

		page1.getLayoutParams().width = screenWidth / 4;
		page2.getLayoutParams().width = screenWidth / 4;
		page3.getLayoutParams().width = screenWidth / 4;
		page4.getLayoutParams().width = screenWidth / 4;
	}

	/**
	 * 绑定点击事件
	 */
	private void setOnClickListener() {

		page1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tabs 1 and 2 react only when they are not already current, so a repeat tap does
				// nothing and does not notify.
				if (curPage != 1) {
					setSelection(1);
					if (switchListener != null) {
						switchListener.swich(page1, curPage);
					}
				}
			}
		});

		page2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (curPage != 2) {
					setSelection(2);
					if (switchListener != null) {
						switchListener.swich(page2, curPage);
					}
				}
			}
		});

		page3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap goes from 31 to 32 and from 32 back to 31; from any other page it starts
				// at 31. Unlike tabs 1 and 2, this tab notifies the listener on every tap.
				if (curPage == 31) {
					setSelection(32);
				} else if (curPage == 32) {
					setSelection(31);
				} else {
					setSelection(31);
				}
				if (switchListener != null) {
					switchListener.swich(page3, curPage);
				}
			}
		});

		page4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reselects and notifies even when page 4 is already current.
				setSelection(4);
				if (switchListener != null) {
					switchListener.swich(page4, curPage);
				}

			}
		});
	}

	public void setPage4SwicherSwichListener(
			Page4SwicherSwichListener switchListener) {
		this.switchListener = switchListener;
	}

	/**
	 * 设置分页标题
	 * 
	 * @param page1Title
	 *            第一页标题
	 * @param page2Title
	 *            第二页标题
	 * @param page3Title
	 *            第三页标题
	 * @param page4Title
	 *            第四页标题
	 */
	public void setPageTitle(int page1Title, int page2Title, int page3Title,
			int page4Title) {
		page1.setText(page1Title);
		page2.setText(page2Title);
		tv_page3_text.setText(page3Title);
		page4.setText(page4Title);
	}

	/**
	 * 设置分页标题
	 * 
	 * @param page1Title
	 *            第一页标题
	 * @param page2Title
	 *            第二页标题
	 * @param page3Title
	 *            第三页标题
	 * @param page4Title
	 *            第四页标题
	 */
	public void setPageTitle(String page1Title, String page2Title,
			String page3Title, String page4Title) {
		page1.setText(page1Title);
		page2.setText(page2Title);
		tv_page3_text.setText(page3Title);
		page4.setText(page4Title);
	}

	/**
	 * 设置指定位置页面的选中状态
	 * 
	 * @param curPage
	 *            指定位置（1、2、4，第三页为31或32）
	 */
	@TargetApi(11)
	public void setSelection(final int curPage) {
		// Stored before the switch, so a value matching no case is still kept as curPage while
		// nothing on screen changes.
		this.curPage = curPage;
		switch (curPage) {
		case 1:
			// From Honeycomb on, setX moves the indicator. Older versions shift it with the left
			// margin of its RelativeLayout params instead, using the same offset.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				page_indicator.setX(0);
			} else {
				((RelativeLayout.LayoutParams) page_indicator.getLayoutParams()).leftMargin = 0;
			}

			page1.setTextColor(getResources().getColor(R.color.orange));
			page2.setTextColor(0xff555555);
			tv_page3_text.setTextColor(0xff555555);
			tv_page3_icon.setVisibility(View.GONE);
			page4.setTextColor(0xff555555);
			break;
		case 2:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				page_indicator.setX(screenWidth / 4);
			} else {
				((RelativeLayout.LayoutParams) page_indicator.getLayoutParams()).leftMargin = screenWidth / 4;
			}
			page1.setTextColor(0xff555555);
			page2.setTextColor(getResources().getColor(R.color.orange));
			tv_page3_text.setTextColor(0xff555555);
			tv_page3_icon.setVisibility(View.GONE);
			page4.setTextColor(0xff555555);
			break;
		case 31:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Both third-tab states put the indicator at half the screen width, where the
				// third quarter starts; they differ only in the arrow drawable.
				page_indicator.setX(screenWidth / 2);
			} else {
				((RelativeLayout.LayoutParams) page_indicator.getLayoutParams()).leftMargin = screenWidth / 2;
			}
			page1.setTextColor(0xff555555);
			page2.setTextColor(0xff555555);
			tv_page3_text
					.setTextColor(getResources().getColor(R.color.orange));
			tv_page3_icon.setVisibility(View.VISIBLE);
			tv_page3_icon.setBackgroundResource(R.drawable.icon_desc_arrow_up);
			page4.setTextColor(0xff555555);
			break;
		case 32:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				page_indicator.setX(screenWidth / 2);
			} else {
				((RelativeLayout.LayoutParams) page_indicator.getLayoutParams()).leftMargin = screenWidth / 2;
			}
			page1.setTextColor(0xff555555);
			page2.setTextColor(0xff555555);
			tv_page3_text
					.setTextColor(getResources().getColor(R.color.orange));
			tv_page3_icon.setVisibility(View.VISIBLE);
			tv_page3_icon
					.setBackgroundResource(R.drawable.icon_desc_arrow_down);
			page4.setTextColor(0xff555555);
			break;
		case 4:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// Multiplication happens before division, so a 1080 px screen gives 810 px, the
				// start of the fourth quarter.
				page_indicator.setX(3 * screenWidth / 4);
			} else {
				((RelativeLayout.LayoutParams) page_indicator.getLayoutParams()).leftMargin = 3 * screenWidth / 4;
			}
			page1.setTextColor(0xff555555);
			page2.setTextColor(0xff555555);
			tv_page3_text.setTextColor(0xff555555);
			tv_page3_icon.setVisibility(View.GONE);
			page4.setTextColor(getResources().getColor(R.color.orange));
			break;
		}
	}

	/**
	 * For the third tab the reported value is 31 or 32, never 3.
	 */
	public interface Page4SwicherSwichListener {
		/**
		 * @param obj 被点击的页面
		 * @param curPage 切换后的当前页面
		 */
		public void swich(View obj, int curPage);
	}

}
