package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;

import com.zenronex.ikk.utils.DimensionUtil;

import java.util.Calendar;

/** 日历表头的一格：星期几 */
public class DateWidgetDayHeader extends android.view.View {
	private static final String[] NAMES = {"日", "一", "二", "三", "四", "五", "六"};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int iWeekDay = Calendar.SUNDAY;

	public DateWidgetDayHeader(Context context, int width, int height) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
		paint.setTextSize(DimensionUtil.spToPx(getResources(), 12.0f));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/** iWeekDay为Calendar.SUNDAY到Calendar.SATURDAY之一；周末显示为红色 */
	public void setData(int iWeekDay) {
		this.iWeekDay = iWeekDay;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean weekend = iWeekDay == Calendar.SUNDAY || iWeekDay == Calendar.SATURDAY;
		paint.setColor(weekend ? Color.rgb(0xE0, 0x40, 0x40) : Color.DKGRAY);
		float y = getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;
		canvas.drawText(NAMES[iWeekDay - Calendar.SUNDAY], getWidth() / 2f, y, paint);
	}
}
