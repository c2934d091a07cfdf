package com.zenronex.ikk.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class ViewAnimUtil {

	/** 平移动画，结束后停在终点 */
	public static void translate(View view, int fromX, int toX, int fromY, int toY, long duration,
			Animation.AnimationListener listener) {
		TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
		anim.setDuration(duration);
		anim.setFillAfter(true);
		anim.setAnimationListener(listener);
		view.startAnimation(anim);
	}
}
