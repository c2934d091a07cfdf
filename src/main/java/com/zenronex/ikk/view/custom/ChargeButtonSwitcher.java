/*
 * A free/paid toggle made of a slider and two title views. Tapping the title that is not current
 * flips ifCharge and calls setChargeStatu. setChargeStatu swaps the slider background and animates
 * the slider toward the chosen side. When the animation ends it pins the slider there with a left
 * margin, and it reports the flag to the registered ChargeButtonSwichListener. setIfCharge only
 * stores the flag, so code that sets the mode directly must call setChargeStatu afterwards for the
 * slider and listener to follow.
 */
package com.zenronex.ikk.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.zenronex.ikk.R;
import com.zenronex.ikk.util.DisplayUtil;
import com.zenronex.ikk.util.ViewAnimUtil;

@SuppressLint("NewApi")
public class ChargeButtonSwitcher extends RelativeLayout {

	private boolean ifCharge; // 是否是付费模式
	View tv_slider; // 滑块部分
	private View tv_title_free; // 免费
	private View tv_title_charge; // 付费

	private int viewWidth;

	private ChargeButtonSwichListener cbsl;

	public ChargeButtonSwitcher(Context context) {
		super(context);

		init();
	}

	public ChargeButtonSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public ChargeButtonSwitcher(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	/**
	 * Every constructor calls this. The inflate must attach the layout to this view before the
	 * child lookups, and the click listeners need those children to exist.
	 */
	private void init() {
		View.inflate(getContext(), R.layout.pageswitcher_charge_button_iew,
				this);
		tv_slider = findViewById(R.id.tv_slider);
		tv_title_free = findViewById(R.id.tv_title_free);
		tv_title_charge = findViewById(R.id.tv_title_charge);

		setOnClickListener();
	}

	/***
	 * 绑定点击事件
	 */
	private void setOnClickListener() {

		tv_title_free.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts only while in paid mode, so tapping the free side when it is already
				// selected neither re-animates nor notifies. The paid handler below mirrors this.
				if (isIfCharge()) {
					setIfCharge(!isIfCharge());
					setChargeStatu();
				}
			}
		});

		tv_title_charge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isIfCharge()) {
					setIfCharge(!isIfCharge());
					setChargeStatu();
				}
			}
		});
	}

	public boolean isIfCharge() {
		return ifCharge;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public void setChargeButtonSwichListener(ChargeButtonSwichListener cbsl) {
		this.cbsl = cbsl;
	}

	/**
	 * 设置付费模式滑块位置
	 */
	public void setChargeStatu() {

		if (isIfCharge()) {
			tv_slider.setBackgroundResource(R.drawable.bg_platform_tabbar2);

			// The offset is the slider's width plus 2 dp, so it lands beside its start with a
			// small gap. For example, a 100 px slider where 2 dp converts to 4 px moves 104 px.
			// The width is read now, so it is 0 if the view has not been laid out yet.
			final int tex = tv_slider.getWidth();
			ViewAnimUtil.translate(tv_slider, 0, tex + DisplayUtil.dip2px(2.0F), 0, 0, 300L,
					new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							// A view animation moves only the drawing, so the end position is made
							// real by setting the left margin to the same distance. The free
							// branch resets the margin to 0.
							RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) tv_slider
									.getLayoutParams();
							params.setMargins(tv_slider.getWidth()
									+ DisplayUtil.dip2px(2.0F), 0, 0, 0);
							tv_slider.setLayoutParams(params);
						}
					});

		} else {
			tv_slider.setBackgroundResource(R.drawable.bg_platform_tabbar1);
			ViewAnimUtil.translate(tv_slider, 0, -(tv_slider.getWidth() + DisplayUtil.dip2px(2.0F)), 0, 0, 300L,
					new Animation.AnimationListener() {

						@SuppressLint("NewApi")
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@SuppressLint("NewApi")
						@Override
						public void onAnimationEnd(Animation animation) {

							RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) tv_slider
									.getLayoutParams();
							params.setMargins(0, 0, 0, 0);
							tv_slider.setLayoutParams(params);

						}
					});
		}
		// Runs as soon as the animation is started, not when it ends. It runs on every call,
		// including direct calls that leave the flag unchanged.
		if (cbsl != null) {
			cbsl.swich(isIfCharge());
		}
	}

	/**
	 * Stores the flag only; setChargeStatu updates the slider and the listener.
	 */
	public void setIfCharge(boolean ifCharge) {
		this.ifCharge = ifCharge;
	}

	public interface ChargeButtonSwichListener {

		public void swich(boolean currStatus);
	}

}
