package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/** 竖放的进度条（音量）：底端为0，向上增大 */
public class VerticalSeekBar extends SeekBar {
	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
		super.setOnSeekBarChangeListener(l);
	}

	/** 手指按下、拖动、抬起时如SeekBar一样告知监听者（来自用户） */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) listener.onStartTrackingTouch(this);
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int max = getMax();
			setProgress(max - (int) (max * event.getY() / getHeight()));
			if (listener != null) listener.onProgressChanged(this, getProgress(), true);
			if (listener != null && event.getAction() == MotionEvent.ACTION_UP) listener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}
}
