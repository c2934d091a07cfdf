package com.zenronex.ikk.activity.player.view;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 播放器及列表页的滑入滑出动画：标题栏从上方、底栏从下方、课节/笔记列表从右侧
 */
public class PlayerAnimations {

	public static Animation createTitleShowAnim(long duration) {
		return slide(0, 0, -1, 0, duration);
	}

	public static Animation createTitleHideAnim(long duration) {
		return slide(0, 0, 0, -1, duration);
	}

	public static Animation createBottomShowAnim(long duration) {
		return slide(0, 0, 1, 0, duration);
	}

	public static Animation createBottomHideAnim(long duration) {
		return slide(0, 0, 0, 1, duration);
	}

	public static Animation createListShowAnim(long duration) {
		return slide(1, 0, 0, 0, duration);
	}

	public static Animation createListHideAnim(long duration) {
		return slide(0, 1, 0, 0, duration);
	}

	private static Animation slide(float fromX, float toX, float fromY, float toY, long duration) {
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX,
				Animation.RELATIVE_TO_SELF, toX, Animation.RELATIVE_TO_SELF, fromY,
				Animation.RELATIVE_TO_SELF, toY);
		animation.setDuration(duration);
		return animation;
	}

	/**
	 * 只关心动画结束的监听
	 */
	public static class AnimationEndListener implements Animation.AnimationListener {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}
}
