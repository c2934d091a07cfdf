/*
 * Guide overlay inflated from a layout and hidden at start; it hides itself on any tap or five
 * seconds after being shown. Its setVisibility override owns the timer: showing starts a 5000 ms
 * countdown, and any hide cancels it and writes the guide flag through PlayerPrefs.
 */
package com.zenronex.ikk.activity.player.view;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

import com.zenronex.ikk.R;

/**
 * 播放器引导界面
 */
public class PlayerGuideView extends FrameLayout {
	private PlayerPrefs guideController;

	// 定时隐藏
	private Handler hideHandler = new Handler() {
		public void handleMessage(Message msg) {
			setVisibility(View.GONE);
		}
	};

	public PlayerGuideView(Context context) {
		super(context);
		initViews();
		guideController = new PlayerPrefs(getContext());
		onConfigurationChanged(context.getResources().getConfiguration());
		//初始化隐藏
		super.setVisibility(View.GONE);
	}

	private void initViews() {
		View.inflate(getContext(), R.layout.v2_player_guide_view, this);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				hideHandler.removeMessages(0);
				setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void setVisibility(int visibility) {
		// Clearing first stops repeated calls from stacking timers. The constructor calls
		// super.setVisibility directly, so the initial hide neither writes the flag nor starts a
		// timer.
		hideHandler.removeMessages(0);

		if (visibility == VISIBLE) {
			hideHandler.sendEmptyMessageDelayed(0, 5000);
		} else {
			guideController.setGuideShown(false);
		}

		super.setVisibility(visibility);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
