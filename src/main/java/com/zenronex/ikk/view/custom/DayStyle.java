package com.zenronex.ikk.view.custom;

/** 日历的星期：第index列（从0起）是星期几，首列为iFirstDayOfWeek */
public class DayStyle {

	/** 返回Calendar.SUNDAY到Calendar.SATURDAY之一 */
	public static int getWeekDay(int index, int iFirstDayOfWeek) {
		return (iFirstDayOfWeek - 1 + index) % 7 + 1;
	}
}
