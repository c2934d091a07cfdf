package com.zenronex.ikk.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 课程详情的外层容器。软键盘弹出时，可见区域的底边减去底部导航栏的高度
 * （mBottomKeyboardHeight）即键盘顶端，容器把内容底部留出这段空白，输入框不被遮住。
 */
public class ScrollViewContainer extends RelativeLayout {

	/** 底部导航栏的高度，由页面设置 */
	public int mBottomKeyboardHeight;

	public ScrollViewContainer(Context context) {
		super(context);
	}

	public ScrollViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Rect visible = new Rect();
		getWindowVisibleDisplayFrame(visible);
		int screen = getRootView().getHeight();
		int keyboard = screen - visible.bottom - mBottomKeyboardHeight;
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), keyboard > 0 ? keyboard : 0);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
