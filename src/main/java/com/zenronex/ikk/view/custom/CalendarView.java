/*
 * Draws a month grid with a weekday header and 6 rows of 7 day cells, with weeks starting on
 * Monday. calTempStartDate holds the date of the first cell. updateCalendar walks 42 consecutive
 * days from there, marks today, weekends, the selected day and a past or future course marker
 * taken from dataMap, and then reports the selection to the listener. setSelectedDay moves the
 * grid. Clicking a cell changes only the selection and the direction reported; the markers appear
 * only after setData is called and updateCalendar runs again.
 */
package com.zenronex.ikk.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zenronex.ikk.R;
import com.zenronex.ikk.net.message.ScheduleItem;
import com.zenronex.ikk.utils.DimensionUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;

public class CalendarView extends LinearLayout {
	private OnDayChangedListener dayChangedL;
	/**
	 * After UpdateStartDateForMonth this is the first cell's date at 00:00:00, which is often in
	 * the previous month. Milliseconds are not reset.
	 */
	public Calendar calTempStartDate = Calendar.getInstance();

	private Calendar calToday = Calendar.getInstance();
	private Calendar calUpdateTempCalendar = Calendar.getInstance();
	private Calendar calSelected = Calendar.getInstance();

	private int iFirstDayOfWeek = Calendar.MONDAY;
	private int iMonthViewCurrentMonth = 0;
	private int iMonthViewCurrentYear = 0;

	private int pDip;
	private int currentMonth;

	private int calendar_Width;
	private int cell_Width;
	/**
	 * The icons are static and decoded again in every init, so building another CalendarView
	 * replaces them for all instances.
	 */
	public static Bitmap future_class_cion;
	public static Bitmap overdue_class_cion;

	private ArrayList<DateWidgetDayCell> days = new ArrayList<DateWidgetDayCell>();

	private Map<Long, ScheduleItem> dataMap;

	public CalendarView(Context context) {
		super(context);
		init();
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		calendar_Width = getContext().getResources().getDisplayMetrics().widthPixels;
		pDip = DimensionUtil.dipToPx(getResources(), 1);
		// Example: a 1080 px wide screen at 3 px per dip gives (1080 - 30) / 7 = 150 px per cell,
		// and the icons below are scaled to 75 px.
		cell_Width = (int) ((calendar_Width - 10 * pDip) / 7f);

		future_class_cion = BitmapFactory.decodeResource(getResources(),
				R.drawable.date_widget_day_cell_future_class_icon);
		future_class_cion = Bitmap.createScaledBitmap(future_class_cion, cell_Width / 2,
				cell_Width / 2, true);
		overdue_class_cion = BitmapFactory.decodeResource(getResources(),
				R.drawable.date_widget_day_cell_overdue_class_icon);
		overdue_class_cion = Bitmap.createScaledBitmap(overdue_class_cion, cell_Width / 2,
				cell_Width / 2, true);
		computeCalendarStartDate();
		View v = generateCalendarMain();
		addView(v);
	}

	/**
	 * Set the first day of the week and compute the start date of the month view
	 */
	private void computeCalendarStartDate() {
		calTempStartDate.setFirstDayOfWeek(iFirstDayOfWeek);
		calToday.setFirstDayOfWeek(iFirstDayOfWeek);
		UpdateStartDateForMonth();
	}

	/**
	 * Copies the target date into calSelected and records its month and year, then moves
	 * calTempStartDate to the 1st at midnight and steps back to the start of that week. With
	 * Monday first, a 1st on Wednesday gives 4 - 2 = 2 days back. A 1st on Sunday gives 1 - 2 =
	 * -1, which becomes 6 days back to the previous Monday. Any other first day of the week leaves
	 * the 1st as the start.
	 */
	private void UpdateStartDateForMonth() {
		calSelected = (Calendar) calTempStartDate.clone();
		currentMonth = calSelected.get(Calendar.MONTH);
		iMonthViewCurrentMonth = calSelected.get(Calendar.MONTH);
		iMonthViewCurrentYear = calSelected.get(Calendar.YEAR);
		calTempStartDate.set(Calendar.DATE, 1);
		calTempStartDate.set(Calendar.HOUR_OF_DAY, 0);
		calTempStartDate.set(Calendar.MINUTE, 0);
		calTempStartDate.set(Calendar.SECOND, 0);
		// Move back to the first day of the week containing the 1st of the month
		int dayOfWeek = 0;
		if (iFirstDayOfWeek == Calendar.MONDAY
				|| iFirstDayOfWeek == Calendar.SUNDAY) {
			dayOfWeek = calTempStartDate.get(Calendar.DAY_OF_WEEK)
					- iFirstDayOfWeek;
			if (dayOfWeek < 0) {
				dayOfWeek = 6;
			}
		}

		// Adding to DAY_OF_WEEK moves the date by whole days, crossing into the previous month
		// when needed.
		calTempStartDate.add(Calendar.DAY_OF_WEEK, -dayOfWeek);
	}

	/**
	 * calTempStartDate is used first as the input date and is then rewritten to the grid start.
	 * The listener receives choose 0.
	 */
	public void setSelectedDay(long timeMillis) {
		calTempStartDate.setTimeInMillis(timeMillis);
		UpdateStartDateForMonth();
		updateCalendar(0);
	}

	private View generateCalendarMain() {
		LinearLayout layout = createLayout(LinearLayout.VERTICAL);
		layout.setBackgroundColor(getResources().getColor(R.color.calendar_bg));
		layout.addView(generateCalendarHeader());

		// days is cleared and refilled in row-major order, which is the order updateCalendar walks
		// the dates.
		days.clear();
		// Every line
		for (int i = 0; i < 6; i++) {
			layout.addView(generateCalendarRow(i));
		}
		return layout;
	}

	private LinearLayout createLayout(int orientation) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		layout.setOrientation(orientation);
		return layout;
	}

	private View generateCalendarHeader() {
		LinearLayout layout = createLayout(LinearLayout.HORIZONTAL);
		layout.setBackgroundColor(getResources().getColor(
				R.color.Calendar_WeekBgColor));
		DateWidgetDayHeader day = null;
		for (int i = 0; i < 7; i++) {
			// Header cells take a plain seventh of the screen, while day cells use cell_Width,
			// which first subtracts 10 dip.
			day = new DateWidgetDayHeader(getContext(), calendar_Width / 7,
					DimensionUtil.dpToPx(25));
			day.setData(DayStyle.getWeekDay(i,iFirstDayOfWeek));
			layout.addView(day);
		}
		return layout;
	}

	private View generateCalendarRow(int i) {
		LinearLayout layout = createLayout(LinearLayout.HORIZONTAL);

		DateWidgetDayCell day = null;
		for (int j = 0; j < 7; j++) {
			day = new DateWidgetDayCell(i, j, getContext(), cell_Width, pDip);
			day.setBackgroundColor(getResources().getColor(
					R.color.Calendar_WeekBgColor));
			day.setItemClick(mOnDayCellClick);
			days.add(day);
			layout.addView(day);
		}
		return layout;
	}

	/**
	 * Stores the clicked day as the selection and compares its month with currentMonth to choose
	 * the direction. The December/January pair is treated as a wrap: with currentMonth 0, a click
	 * on a December cell calls preMonth and reports -1. The grid start is not moved here.
	 */
	private DateWidgetDayCell.OnItemClick mOnDayCellClick = new DateWidgetDayCell.OnItemClick() {
		@Override
		public void OnClick(DateWidgetDayCell v, Calendar clickDay) {
			calSelected = (Calendar) clickDay.clone();
			int month = clickDay.get(Calendar.MONTH);
			if (currentMonth < month) {
				if (currentMonth == 0 && month == 11) {
					preMonth(false);
				} else {
					nextMonth(false);
				}
			} else if (currentMonth > month) {
				if (currentMonth == 11 && month == 0) {
					nextMonth(false);
				} else {
					preMonth(false);
				}
			} else {
				updateCalendar(0);
			}
		}
	};

	private Calendar keyCalendar = Calendar.getInstance();

	/**
	 * choose is only passed on to the listener. The returned cell is the one matching calSelected,
	 * or null if that day is not in the 42 cells shown.
	 */
	public DateWidgetDayCell updateCalendar(int choose) {
		DateWidgetDayCell retView = null;

		int mSelectedYear = calSelected.get(Calendar.YEAR);
		int mSelectedMonth = calSelected.get(Calendar.MONTH);
		int mSelectedDate = calSelected.get(Calendar.DATE);

		int mTodaysYear = calToday.get(Calendar.YEAR);
		int mTodaysMonth = calToday.get(Calendar.MONTH);
		int mTodaysDate = calToday.get(Calendar.DATE);

		// The walk uses a separate Calendar so calTempStartDate keeps the grid start.
		calUpdateTempCalendar.setTimeInMillis(calTempStartDate.getTimeInMillis());
		for (int i = 0; i < days.size(); i++) {
			int iYear = calUpdateTempCalendar.get(Calendar.YEAR);
			int iMonth = calUpdateTempCalendar.get(Calendar.MONTH);
			int iDay = calUpdateTempCalendar.get(Calendar.DAY_OF_MONTH);
			int iDayOfWeek = calUpdateTempCalendar.get(Calendar.DAY_OF_WEEK);

			DateWidgetDayCell v = days.get(i);

			boolean bToday = false;
			if (mTodaysYear == iYear 
					&& mTodaysMonth == iMonth
					&& mTodaysDate == iDay) {
				bToday = true;
			}

			boolean isWeekend = false;
			// Because && binds tighter than ||, January 1 is marked like a weekend whatever
			// weekday it falls on.
			if (iDayOfWeek == Calendar.SATURDAY
					|| iDayOfWeek == Calendar.SUNDAY || iMonth == 0
					&& iDay == 1) {
				isWeekend = true;
			}
			boolean isSelect = false;
			if (mSelectedDate == iDay && mSelectedMonth == iMonth
					&& mSelectedYear == iYear) {
				isSelect = true;
			}

			if (isSelect) {
				retView = v;
			}

			v.setSelected(isSelect);
			// Set the day to display
			byte day = 0;// Without course
			if (dataMap != null) {
				Iterator<Long> keys = dataMap.keySet().iterator();
				boolean searching = true;
				while (keys.hasNext() && searching) {
					long key = keys.next();
					keyCalendar
							.setTimeInMillis(dataMap.get(key).getPrelectStartTime() * 1000L);
					int keyYear = keyCalendar.get(Calendar.YEAR);
					int keyMonth = keyCalendar.get(Calendar.MONTH);
					int keyDay = keyCalendar.get(Calendar.DATE);
					if (keyYear == iYear && keyMonth == iMonth
							&& keyDay == iDay) {
						if (keyYear > mTodaysYear) {
							day = 1;
						} else if (keyYear < mTodaysYear) {
							day = -1;
						} else {
							if (keyMonth > mTodaysMonth) {
								day = 1;
							} else if (keyMonth < mTodaysMonth) {
								day = -1;
							} else {
								if (keyDay >= mTodaysDate) {
									day = 1;
								} else if (keyDay < mTodaysDate) {
									day = -1;
								}
							}
						}
						searching = false;
					}
				}
			}
			v.setData(iYear, iMonth, iDay, bToday, isWeekend,
					iMonthViewCurrentMonth, day);

			// 在for循环中，处理日历中的一天
			calUpdateTempCalendar.add(Calendar.DATE, 1);
		}

		invalidate();
		// The listener runs after the cells are updated, so it sees the finished grid.
		if (null != dayChangedL) {
			dayChangedL.dayChanged(calSelected, choose);
		}
		return retView;
	}

	/**
	 * Reports +1 through updateCalendar without moving calTempStartDate; hasAnim is not read.
	 */
	public void nextMonth(boolean hasAnim) {
		updateCalendar(1);
	}

	public void preMonth(boolean hasAnim) {
		updateCalendar(-1);
	}

	public void setOnDayChangedListener(OnDayChangedListener dayChangedL) {
		this.dayChangedL = dayChangedL;
	}

	public interface OnDayChangedListener {
		public void dayChanged(final Calendar calDateTime, int choose);
	}

	/**
	 * Only stores the reference; markers change on the next updateCalendar call.
	 */
	public void setData(Map<Long, ScheduleItem> dataMap) {
		this.dataMap = dataMap;
	}
}
