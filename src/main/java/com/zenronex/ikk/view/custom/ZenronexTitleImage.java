/*
 * Title bar with a text back button on the left and up to two buttons on the right, inflated from
 * one layout. Each right button has a separate child view that carries its icon, so the click
 * setters and the icon setters change different views. The click setters make their button visible
 * and return it for further setup.
 */
package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

public class ZenronexTitleImage extends RelativeLayout {

	/**
	 * Shows the title text, with the back icon as its left compound drawable.
	 */
	private TextView mBreakBtn;
	/**
	 * mRightBtn and mRightBtn1 take clicks and visibility; the views whose names end in Backgrund
	 * hold their icons.
	 */
	private View mRightBtn, mRightBtn1, mRightBtnBackgrund;
	private TextView mRightBtn1Backgrund;

	public ZenronexTitleImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		setpuView();
	}

	public ZenronexTitleImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setpuView();
	}

	public ZenronexTitleImage(Context context) {
		super(context);
		setpuView();
	}

	private void setpuView() {
		View.inflate(getContext(), R.layout.ikk_comm_title2, this);
		mBreakBtn = (TextView) findViewById(R.id.btn_titlebar_break_sub);
		mRightBtn = findViewById(R.id.btn_titlebar_right0);
		mRightBtnBackgrund = findViewById(R.id.btn_titlebar_right0_sub);

		mRightBtn1 = findViewById(R.id.btn_titlebar_right1);
		mRightBtn1Backgrund = (TextView) findViewById(R.id.btn_titlebar_right1_sub);
	}

	public void setTitle(String title) {
		mBreakBtn.setText(title);
	}

	public void setTitle(int resId) {
		mBreakBtn.setText(resId);
	}

	/**
	 * 设置左边后退按钮点击事件
	 * 
	 * @param goBackL
	 */
	public View setBreakClickListener(OnClickListener goBackL) {
		mBreakBtn.setOnClickListener(goBackL);
		return mBreakBtn;
	}

	/**
	 * 设置左边后退按钮背景
	 * 
	 * @param resId
	 */
	public void setBreakBackground(int resId) {
		Drawable d = getResources().getDrawable(resId);
		// setCompoundDrawables uses the drawable's bounds as given, so they are set to its minimum
		// size first.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		mBreakBtn.setCompoundDrawables(d, null, null, null);
	}

	/**
	 * 
	 * @param rightL
	 * @param iconBack
	 */
	public View setRightBtnClickL(OnClickListener rightL, int iconBack) {
		// 0 keeps the current icon.
		if (iconBack != 0) {
			mRightBtnBackgrund.setBackgroundResource(iconBack);
		}
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(rightL);
		return mRightBtn;
	}

	public View setRightBtn2ClickL(OnClickListener rightL, int iconBack) {
		if (iconBack != 0) {
			mRightBtn1Backgrund.setBackgroundResource(iconBack);
		}
		mRightBtn1.setVisibility(View.VISIBLE);
		mRightBtn1.setOnClickListener(rightL);
		return mRightBtn1;
	}

	/**
	 * 设置右边按钮背景
	 * 
	 * @param resId
	 */
	public void setRightBtnBackground(int resId) {
		// Shows only the icon child; the visibility of mRightBtn itself is unchanged.
		mRightBtnBackgrund.setVisibility(View.VISIBLE);
		mRightBtnBackgrund.setBackgroundResource(resId);
	}

	/**
	 * 设置右边按钮是否可用
	 * 
	 * @param enabled
	 */
	public void setRightBtnEnabled(boolean enabled) {
		// Enabled and visibility setters exist only for the first right button.
		mRightBtn.setEnabled(enabled);
	}

	/**
	 * 设置右边按钮可见性
	 * 
	 * @param visibility
	 */
	public void setRightBtnVisibility(int visibility) {
		mRightBtn.setVisibility(visibility);
	}

	public void setRightBtn2Background(int resId) {
		mRightBtn1Backgrund.setVisibility(View.VISIBLE);
		mRightBtn1Backgrund.setBackgroundResource(resId);
	}

	/**
	 * The text goes to the same child that carries the second button's icon.
	 */
	public void setRightBtn2Text(String text) {
		mRightBtn1Backgrund.setVisibility(View.VISIBLE);
		mRightBtn1Backgrund.setText(text);
	}
}
