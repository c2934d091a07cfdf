/*
 * Title bar whose back button also shows the title, with one text button on the right, inflated
 * from one layout. The right-button setters keep the current label when given empty text or a zero
 * resource id. The click setters also make the button visible and return it.
 */
package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

public class ZenronexTitleText extends RelativeLayout {

	private TextView mBreadkBtn;
	private TextView mRightBtn;

	public ZenronexTitleText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setpuView();
	}

	public ZenronexTitleText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setpuView();
	}

	public ZenronexTitleText(Context context) {
		super(context);
		setpuView();
	}

	private void setpuView() {
		View.inflate(getContext(), R.layout.ikk_comm_title3, this);
		mBreadkBtn = (TextView) findViewById(R.id.btn_titlebar_break_sub);
		mRightBtn = (TextView) findViewById(R.id.btn_titlebar_right);

	}

	public void setTitle(String title) {
		mBreadkBtn.setText(title);
	}

	public void setTitle(int resId) {
		mBreadkBtn.setText(resId);
	}

	/**
	 * 设置右边按钮是否可用
	 * 
	 * @param enabled
	 */
	public void setRightBtnEnabled(boolean enabled) {
		mRightBtn.setEnabled(enabled);
	}
	
 
	
	/**
	 * 设置左边后退按钮点击事件
	 * 
	 * @param breakListener
	 */
	public View setBreakClickListener(OnClickListener breakListener) {
		mBreadkBtn.setOnClickListener(breakListener);
		return mBreadkBtn;
	}

	/**
	 * 
	 * @param rightL
	 * @param text
	 */
	public View setRightBtnClickL( OnClickListener rightL, String text) {
		// Null or empty text keeps the label already set.
		if (!TextUtils.isEmpty(text)) {
			mRightBtn.setText(text);
		}
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(rightL);
		return mRightBtn;
	}
	
	
	public View setRightBtnClickL( OnClickListener l, int resId) {
		// A zero id keeps the current label.
		if (resId != 0) {
			mRightBtn.setText(resId);
		}
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(l);
		return mRightBtn;
	}
	
	/**
	 * Unlike the click setters, this leaves visibility unchanged.
	 */
	public void setRightBtnText(int res){
		if (res != 0) {
			mRightBtn.setText(res);
		}
	}
	
	public void setRightBtnText(String text){
		if (!TextUtils.isEmpty(text)) {
			mRightBtn.setText(text);
		}
	}
 
}
