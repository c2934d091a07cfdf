/*
 * A banner that starts hidden, is shown by notice(), and hides itself after the given delay or
 * when its close button is pressed.
 */
package com.zenronex.ikk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.zenronex.ikk.R;

public class MobileNetwrokNotice extends FrameLayout {
	
	private static final String TAG = "MobileNetwrokNotice";
	
	public MobileNetwrokNotice(Context context) {
		this(context, null);
	}

	public MobileNetwrokNotice(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MobileNetwrokNotice(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}
	
	

	private void setupView() {
		inflate(getContext(),R.layout.v2_view_mobile_netwrok_notice, this);
		OnClickListener ol = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MobileNetwrokNotice.this.setVisibility(View.GONE);
			}
		};
		findViewById(R.id.mobile_netwrok_close_btn).setOnClickListener(ol);
		// Starts hidden so the banner appears only after notice() is called.
		setVisibility(View.GONE);
	}
	
	/**
	 * Each call posts its own hide without removing earlier ones, so after two calls close
	 * together the banner is hidden when the first pending hide runs.
	 */
	public void notice(long delayInMillis) {
		setVisibility(View.VISIBLE);
		postDelayed(new Runnable() {
			
			@Override
			public void run() {
				setVisibility(View.GONE);
			}
		}, delayInMillis);
	}

}
