/*
 * Loading overlay inflated from a layout; its only behavior is showing the upcoming video title
 * after a fixed prefix label.
 */
package com.zenronex.ikk.activity.player.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenronex.ikk.R;

/**
 * 播放器加载等待界面
 */
public class PlayerLoadingView extends FrameLayout {
	private TextView titleText;

	public PlayerLoadingView(Context context) {
		super(context);
		initViews();
	}
	public PlayerLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	private void initViews() {
		View.inflate(getContext(), R.layout.v2_player_video_loading_view, this);
		titleText = (TextView) findViewById(R.id.tv_player_loading_class_name);
	}

	public void setVideoTitle(String title) {
		// The prefix is added on every call, so pass the bare title.
		titleText.setText("即将播放：" + title);
	}
}
