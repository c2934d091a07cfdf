/*
 * Pop-up panel with a title, a plain or HTML content area and a progress bar, inflated from a
 * layout. Callers fill it through the setters. setHide fades the panel to 30% opacity over 300 ms
 * and then makes it invisible, and it resets the progress to zero at once.
 */
package com.zenronex.ikk.activity.player.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenronex.ikk.R;

/**
 * 播放器notepop弹出页面，控制pop弹出页面界面显示
 */
public class PlayerPopImageView extends FrameLayout {

	private ProgressBar progressBar;
	private TextView contentText;
	private TextView titleText;

	// 动画
	private AlphaAnimation hideAnim;

	public PlayerPopImageView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		View.inflate(getContext(), R.layout.v2_player_pop_view, this);

		progressBar = (ProgressBar) findViewById(R.id.player_pop_progress);
		contentText = (TextView) findViewById(R.id.player_pop_content);
		titleText = (TextView) findViewById(R.id.player_pop_title);
	}

	/**
	 * 设置文本显示的title的值
	 * 
	 * @param title
	 *            显示在title的文本内容
	 */
	public void setTitle(String title) {
		titleText.setText(title);
	}

	/**
	 * 设置文本显示的内容
	 * 
	 * @param content
	 *            显示在内容区的文本
	 */
	public void setContent(String content) {
		contentText.setText(content);
	}

	/**
	 * 设置文本显示的为html文本值
	 * 
	 * @param html
	 */
	public void setHtmlSource(String html) {
		contentText.setText(Html.fromHtml(html));
	}

	/**
	 * 设置图标显示在标题位置
	 * @param drawable
	 */
	public void setIcon(Drawable drawable) {
		// The text is cleared so only the drawable, set as the background, shows in the title
		// area.
		titleText.setText("");
		titleText.setBackgroundDrawable(drawable);
	}

	/**
	 * 设置标题文字的大小
	 */
	public void setTitleSize(int titleSize) {
		// The size is in scaled pixels (sp), so it follows the user's font scale.
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
	}
	
	/**
	 * 设置弹出区块的文字大小
	 */
	public void setContentSize(int contentSize) {
		contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, contentSize);
	}

	private Animation getHideAnim() {
		if (hideAnim == null) {
			// Built once and cached; the end listener makes the faded view INVISIBLE.
			hideAnim = new AlphaAnimation(1f, 0.3f);
			hideAnim.setDuration(300);
			hideAnim.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					setVisibility(INVISIBLE);
				}
			});
		}
		return hideAnim;
	}

	public void setHide() {
		// Only a visible panel animates; the progress reset below happens in either case.
		if (getVisibility() == VISIBLE) {
			Animation anim = getHideAnim();
			startAnimation(anim);
		}

		progressBar.setProgress(0);
	}

	public void setProgressVisibility(int visibility) {
		progressBar.setVisibility(visibility);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}
}
