/*
 * Turns millisecond timestamps into display strings by comparing Calendar fields with the current
 * time, in the device's default time zone. The day checks compare the year and day-of-year of the
 * given time against now. formatDayLabel builds on isToday and isYesterday, while the other
 * methods pick a SimpleDateFormat pattern or a relative phrase directly.
 */
package com.zenronex.ikk.utils;

import android.content.Context;

import com.zenronex.ikk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * A new SimpleDateFormat is built on each call, using the default locale and time zone.
     */
    public static String formatDate(long time, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        return format.format(new Date(time));
    }

    /** 判断时间是否与今天处于同一年的同一天 */
    public static boolean isSameDay(long time) {
        Calendar c1 = Calendar.getInstance();
        int today = c1.get(Calendar.DAY_OF_YEAR);
        int thisYear = c1.get(Calendar.YEAR);

        c1.setTimeInMillis(time);
        int day = c1.get(Calendar.DAY_OF_YEAR);
        int year = c1.get(Calendar.YEAR);

        return day == today && year == thisYear;
    }

    /**
     * Returns true only when the time falls in the current calendar year on the same day-of-year,
     * which is the same answer isSameDay gives. A null argument throws when it is unboxed.
     */
    public static boolean isToday(Long time) throws ParseException {
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        Date date = new Date(time.longValue());
        cal.setTime(date);
        if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR);
            if (diffDay == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when both times are in the same calendar year and the given day-of-year is
     * exactly one less than today's.
     */
    public static boolean isYesterday(Long time) throws ParseException {
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        Date date = new Date(time.longValue());
        cal.setTime(date);
        if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
            int diffDay = cal.get(Calendar.DAY_OF_YEAR) - pre.get(Calendar.DAY_OF_YEAR);
            if (diffDay == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes seconds, not milliseconds: multiplying by 1000 turns, say, 1,700,000,000 seconds into
     * milliseconds before the checks. Today shows the clock time, the previous day shows a fixed
     * word, and anything else shows month/day. Null is returned only if a ParseException is
     * caught.
     */
    public static String formatDayLabel(long time) {
        time *= 1000;
        try {
            if(isToday(time)) {
                return formatDate(time, "HH:mm");
            } else if(isYesterday(time)) {
                return "昨天";
            } else {
                return formatDate(time, "MM/dd");
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String  formatFullDateTime(long time) {
        Calendar pre = Calendar.getInstance();
        Date predate = new Date(System.currentTimeMillis());
        pre.setTime(predate);

        Calendar cal = Calendar.getInstance();
        Date date = new Date(time);
        cal.setTime(date);
        if (cal.get(Calendar.YEAR) == (pre.get(Calendar.YEAR))) {
            return formatDate(time, "MM月dd日 HH:mm:ss");
        } else {
            return formatDate(time, "yyyy年MM月dd日 HH:mm:ss");
        }
    }

    /**
     * Builds a relative label from the elapsed milliseconds. Up to 60,000 gives a fixed phrase. Up
     * to 3,600,000 gives whole minutes (150,000 gives 2). Up to 86,400,000 gives whole hours
     * (7,200,000 gives 2). Beyond that it shows an absolute date using a string-resource pattern.
     * Future times make the offset negative and fall into the first case.
     */
    public static String formatTimeAgo(Context context, long time) {
        long offset = System.currentTimeMillis() - time;
        if (offset > 86400000L) {
            return formatDate(time, context.getString(R.string.note_create_time_pattern));
        } else {
            if (offset <= 60000L) {
                return "刚刚";
            } else if (offset <= 3600000L) {
                long min = offset / 60000L;
                return min + " 分钟前";
            } else {
                long h = offset / 3600000L;
                return h + " 小时前";
            }
        }
    }

    /**
     * Times at or before now count as already started. Later times on the same day show only the
     * clock time, and other days show month, day and time.
     */
    public static String formatLiveTime(long time) {
        long now = System.currentTimeMillis();
        if(time <= now) {
            return "直播中";
        } else if(isSameDay(time)) {
            // Non-ASCII characters are not pattern letters, so SimpleDateFormat copies them as
            // literal text around the hour and minute.
            return formatDate(time, "今日HH:mm开课");
        } else {
            return formatDate(time, "MM月dd日 HH:mm");
        }
    }
}
