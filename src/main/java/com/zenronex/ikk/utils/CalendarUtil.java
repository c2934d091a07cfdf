/*
 * Maps a list position to a month, with position 500 standing for the current month and each step
 * above or below moving one month forward or back. Month and year are counted from the calendar
 * captured when the shared instance was created. The day of month comes from a fresh calendar at
 * call time and is clamped to the target month's length.
 */
package com.zenronex.ikk.utils;

import java.util.Calendar;

/**
 * 日期工具
 */
public class CalendarUtil {

    private Calendar baseCalendar;
    private int centerOffset = 500;

    private static CalendarUtil instance = new CalendarUtil();

    private CalendarUtil(){
        baseCalendar = Calendar.getInstance();
    }

    public static CalendarUtil getInstance(){
        return instance;
    }


    /**
     * Example: position 503 advances three months from the base month; position 500 returns the
     * current moment unchanged.
     */
    public Calendar getCalendar(int position){
        Calendar calendar = Calendar.getInstance();
        if(position > centerOffset) {
            calendar = advanceMonths(position - centerOffset, calendar);
        }else if(position < centerOffset){
            calendar = rewindMonths(centerOffset - position, calendar);
        }else{
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        return calendar;
    }

    public Calendar getCalendarOnDay(int position, int day){
        Calendar calendar = Calendar.getInstance();
        if(position > centerOffset) {
            calendar = advanceMonths(position - centerOffset, calendar);
        }else if(position < centerOffset){
            calendar = rewindMonths(centerOffset - position, calendar);
        }else{
            calendar.setTimeInMillis(System.currentTimeMillis());
        }

        // Only an upper clamp: day 31 in a 30-day month becomes 30, while values below 1 pass
        // through unchanged.
        calendar.set(Calendar.DATE, Math.min(day, calendar.getActualMaximum(Calendar.DATE)));
        return calendar;
    }


    private Calendar rewindMonths(int months, Calendar calendar){
        int month = baseCalendar.get(Calendar.MONTH);
        int year = baseCalendar.get(Calendar.YEAR);

        // Steps one month at a time, wrapping index 0 to 11 and lowering the year, so rewinding 3
        // months from index 1 lands on index 10 of the previous year.
        for(int i = 0; i<months; i++){
            month--;
            if(month == -1){
                month=11;
                year--;
            }
        }
        return setMonth(calendar, month, year);
    }

    private Calendar advanceMonths(int months, Calendar calendar){
        int month = baseCalendar.get(Calendar.MONTH);
        int year = baseCalendar.get(Calendar.YEAR);

        for(int i = 0; i<months; i++){
            month++;
            if(month == 12){
                month=0;
                year++;
            }
        }
        return setMonth(calendar, month, year);
    }

    /** Moves the calendar to the month of the year; its day is kept, or the month's last day if the month is shorter. */
    private static Calendar setMonth(Calendar calendar, int month, int year){
        int day = calendar.get(Calendar.DATE);
        // Setting day 1 first keeps a long day such as 31 from rolling the lenient calendar into
        // the following month when the month changes; the maximum is read only after month and
        // year are set.
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DATE, Math.min(day, calendar.getActualMaximum(Calendar.DATE)));

        return calendar;
    }
}
