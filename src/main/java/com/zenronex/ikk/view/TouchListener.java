package com.zenronex.ikk.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Suspends broadcast row updates while a finger is down. Only ACTION_UP and ACTION_CANCEL restore them; other
 * actions leave the flag as is. Returns false so the list still scrolls and clicks.
 */
class TouchListener implements View.OnTouchListener {

	final DownloadingView owner;

	TouchListener(DownloadingView dv) {
		owner = dv;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			owner.isUpdateUI = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			owner.isUpdateUI = true;
			break;
		default:
			break;
		}

		return false;
	}
}
