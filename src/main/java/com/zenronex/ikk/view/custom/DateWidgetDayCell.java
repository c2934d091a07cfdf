/*
 * Draws one day of a month grid and reports taps on it. The constructor sets the cell's size and
 * margins from its row, column and padding. setData fills in the date and flags. onDraw paints the
 * reminder icon, today's underline, the selected or pressed frame, and then the centred day
 * number. Touch release, D-pad centre and Enter all go through doItemClick, which marks the cell
 * selected and passes its date to the OnItemClick listener.
 */
package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.zenronex.ikk.R;
import com.zenronex.ikk.utils.DimensionUtil;

import java.util.Calendar;

/**
 * 日历中的单日格子
 */
public class DateWidgetDayCell extends View {
	// ///////////////////////////////////////////////////////////////////////////
	public interface OnItemClick {
		public void OnClick(DateWidgetDayCell v, Calendar date);
	}

	// 用于日历点击的接口
	private OnItemClick itemClick = null;

	// ////////////////////////////////////////////////////////////////////////////
	private static int fTextSize = 28;
 
	public static int ANIM_ALPHA_DURATION = 300;

	// 前景画笔
	private Paint cellDayNumberPaint = new Paint();// 日历数字
	private Paint cellSelectedPaint = new Paint();// 选中标记

	// 边框
	private RectF rect = new RectF();

	// 数据
	private String sDate = "";
	private int iDateYear = 0;
	private int iDateMonth = 0;
	private int iDateDay = 0;
	private boolean bSelected = false;
	private boolean bIsActiveMonth = false;
	private boolean bToday = false;
	private boolean bTouchedDown = false;
	private boolean bHoliday = false;// 节假日
	private byte hasRecord = 0;// 布尔值不只两种状态，这里采用byte。-1：过期，0：没事，1：有正式课
	/**
	 * Half of pading; used as the inset of the drawn rectangle and as the base margin.
	 */
	int halfPadding = 1;
	int pading = 1;

	int marginBottom, marginTop, marginRight, marginLeft;

	public DateWidgetDayCell(int row, int column, Context context, int height,
			int pading) {
		super(context);
		fTextSize = DimensionUtil.spToPx(getResources(), 14.0f);

		this.pading = pading;
		// Example: pading 4 gives halfPadding 2, while pading 1 or less keeps 1.
		if (pading > 1) {
			this.halfPadding = (int) (pading / 2f);
		}

		initPaint();
		setFocusable(true);
		LinearLayout.LayoutParams p;
		// Width 0 with weight 1 makes the cells of a row share its width equally; the height loses
		// the top and bottom halfPadding.
		p = new LinearLayout.LayoutParams(0, height
				- (halfPadding * 2));
		p.weight = 1;

		marginBottom = marginTop = marginRight = marginLeft = halfPadding;

		// 首行/末行加大上/下边距，首列/末列加大左/右边距
		if (row == 0) {
			marginTop = halfPadding * 2;
		} else if (row == 5) {
			marginBottom = halfPadding * 2;
		}
		if (column == 0) {
			marginLeft = halfPadding * 3;
		} else if (column == 6) {
			marginRight = halfPadding * 3;
		}

		p.setMargins(marginLeft, marginTop, marginRight, marginBottom);
		setLayoutParams(p);

	}

	private void initPaint() {
		cellDayNumberPaint.setStyle(Paint.Style.FILL);
		cellDayNumberPaint.setAntiAlias(true);
		cellDayNumberPaint.setFakeBoldText(false);
		cellDayNumberPaint.setTextSize(fTextSize);

		cellSelectedPaint.setStyle(Paint.Style.STROKE);
		cellSelectedPaint.setColor(Color.RED);
		cellSelectedPaint.setStrokeWidth(pading * 2);
	}

	/**
	 * clear drops the current time so only year, month and day are set. The month goes straight to
	 * Calendar.MONTH, so it uses that field's zero-based numbering.
	 */
	public Calendar getDate() {
		Calendar ret = Calendar.getInstance();
		ret.clear();
		ret.set(Calendar.YEAR, iDateYear);
		ret.set(Calendar.MONTH, iDateMonth);
		ret.set(Calendar.DAY_OF_MONTH, iDateDay);
		return ret;
	}

	/**
	 * 设置刷新的数据
	 * 
	 * @param year
	 *            年
	 * @param month
	 *            月
	 * @param day
	 *            日
	 * @param isToday
	 *            是否为今天
	 * @param isHoliday
	 *            是否为节假日
	 * @param currentMonth
	 *            当前显示的月份
	 * @param hasRecord
	 *            是否有安排
	 */
	public void setData(int year, int month, int day, Boolean isToday,
			Boolean isHoliday, int currentMonth, byte hasRecord) {
		this.iDateYear = year;
		this.iDateMonth  = month;
		this.iDateDay = day;
		this.sDate = Integer.toString(this.iDateDay);
		// Only the month is compared, not the year.
		this.bIsActiveMonth = (this.iDateMonth==currentMonth);
		this.bToday = isToday;
		this.bHoliday = isHoliday;
		// Nothing is invalidated here; the caller must trigger a redraw after setData.
		this.hasRecord = hasRecord;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rectangle is rebuilt from the current size on every draw, inset by halfPadding on
		// each side.
		rect.set(halfPadding, halfPadding, this.getWidth() - halfPadding,
				getHeight() - halfPadding);

		this.drawDayView(canvas, IsViewFocused());
		this.drawDayNumber(canvas);
	}

	/**
	 * 当前日期是否获得焦点或被按下
	 * 
	 * @return
	 */
	public boolean IsViewFocused() {
		return isFocused() || bTouchedDown;
	}

	/**
	 * 绘制当前日期的背景中长方形
	 * 
	 * @param c
	 * @param pressed
	 */
	private void drawDayView(Canvas c, boolean pressed) {
		// 有记录
		if (hasRecord != 0) {
			CreateReminder(c, hasRecord);
		}

		// 绘制线条
		
		if (bToday) {
			// 画今日线
			c.drawLine(rect.left, rect.bottom - halfPadding, rect.right,
					rect.bottom - halfPadding, cellSelectedPaint);
		}
		
		
		// pressed comes from IsViewFocused, so focus or a held touch shows the same frame as
		// selection.
		if (bSelected || pressed) {// 效果红色长方形
			// 画格子
			c.drawRect(rect, cellSelectedPaint);
		}

	}

	/**
	 * 绘制当前日期的数字
	 * 
	 * @param c
	 */
	public void drawDayNumber(Canvas c) {
		// Later calls override earlier ones: today's red wins over the other-month colour, which
		// wins over the current-month colour.
		cellDayNumberPaint.setColor(getResources().getColor(
				R.color.isPresentMonth_FontColor));
		if (!bIsActiveMonth) {
			cellDayNumberPaint.setColor(getResources().getColor(
					R.color.unPresentMonth_FontColor));
		}
		
		if (bToday) {
			cellDayNumberPaint.setColor(Color.RED);
		}
		
		int x = (int) rect.left + (((int) rect.width()) >> 1)
				- (((int) (this.cellDayNumberPaint.measureText(sDate))) >> 1);
		// Places the baseline so equal space is left above and below the text height, lifted by
		// the font's bottom. Example: height 60 and text height 20 give 60 - 20 - bottom.
		int y = (int) (getHeight()
				- (getHeight() - getTextHeight()) / 2
				- cellDayNumberPaint.getFontMetrics().bottom);
		c.drawText(sDate, x, y, cellDayNumberPaint);
	}

	private int getTextHeight() {
		return (int) (-cellDayNumberPaint.ascent() + cellDayNumberPaint
				.descent());
	}

	@Override
	public void setSelected(boolean selected) {
		if (bSelected != selected) {
			bSelected = selected;

			invalidate();
		}
	}

	/**
	 * 设置OnItemClick
	 * 
	 * @param i
	 */
	public void setItemClick(OnItemClick i) {
		itemClick = i;
	}

	/**
	 * 点击的回调函数
	 */
	public void doItemClick() {
		// The cell is already marked selected when the listener receives the date.
		setSelected(true);
		if (itemClick != null)
			itemClick.OnClick(this, getDate());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			bTouchedDown = true;
			invalidate();
			startAlphaAnimIn(this);
		}

		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			bTouchedDown = false;
			invalidate();
		}

		// An up event clicks wherever the finger ended.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			bTouchedDown = false;
			doItemClick();
			invalidate();
		}

		// Returning true claims the gesture so that later events in it reach this view.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = super.onKeyDown(keyCode, event);
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			doItemClick();
			break;
		}
		return res;
	}

	public static void startAlphaAnimIn(View v) {
		AlphaAnimation anim = new AlphaAnimation(0, 1);
		anim.setDuration(ANIM_ALPHA_DURATION);
		anim.startNow();
		v.startAnimation(anim);
	}

	/**
	 * 根据记录状态绘制图标：1为未来的课程，-1为过期的课程
	 * 
	 * @param canvas
	 * @param hasRecord
	 */
	public void CreateReminder(Canvas canvas, byte hasRecord) {
		if (hasRecord == 1) {
			// The icon's left edge sits at the rectangle's horizontal centre, and its top sits
			// halfPadding above the rectangle. Values other than 1 and -1 draw nothing.
			canvas.drawBitmap(CalendarView.future_class_cion, rect.right
					- rect.width() / 2, rect.top - halfPadding, null);
		} else if (hasRecord == -1) {
			canvas.drawBitmap(CalendarView.overdue_class_cion, rect.right
					- rect.width() / 2, rect.top - halfPadding, null);
		}
	}

}
