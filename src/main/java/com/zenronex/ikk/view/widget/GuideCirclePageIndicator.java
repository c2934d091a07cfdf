package com.zenronex.ikk.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** 引导页的圆点指示：count个圆点，首个实心 */
public class GuideCirclePageIndicator extends View {
	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int count;

	public GuideCirclePageIndicator(Context context) {
		this(context, null);
	}

	public GuideCirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		fill.setColor(0xFFFFFFFF);
		stroke.setColor(0x80FFFFFF);
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (count <= 0) return;
		float r = getHeight() / 2f;
		float gap = r * 3;
		float start = (getWidth() - gap * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(start + gap * i, r, r, i == 0 ? fill : stroke);
		}
	}
}
