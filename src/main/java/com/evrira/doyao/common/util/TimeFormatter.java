/*
 * Formats times as Chinese labels: days and hours left in a ten-day window, a relative age that
 * falls back to a month-day date, and a duration in hours, minutes and seconds.
 */
package com.evrira.doyao.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeFormatter {

    public static String formatRemainingTime(Long expAt) {
        // 864000 s is a 10-day window counted from expAt, in seconds. Example: expAt 30 hours ago
        // gives 756000 s, which is 210 h. Partial hours round up, so that yields days 8 and hours 210 % 24 = 18.
        long exp = 864000 - ((System.currentTimeMillis() / 1000) - expAt);
        exp = (exp + 3599) / 60 / 60;
        int hours =  (int) (exp % 24);
        int days = (int) (exp / 24);
        String ret =  days > 0 ? days + "天" : "";
        return ret + (hours + "小时");
    }

    public static String formatRelativeTime(long postDate) {
        long currentTime = System.currentTimeMillis();
        long delta = currentTime - postDate;
        // delta is in milliseconds and the test is strict, so exactly 24 hours still takes the
        // hours branch; 90 minutes gives 1 小时前.
        if(delta > 24 * 60 * 60 * 1000) // 24 hours
        {
            Date d= new Date(postDate);
            return new SimpleDateFormat("MM-dd", Locale.CHINA).format(d);
        }
        else
        {
            if(delta > 60 * 60 * 1000) // 60 minutes
            {
                return (delta / (60 * 60 * 1000)) + " 小时前";
            }
            else
            {
                // Up to one minute, including a negative delta from a future postDate, shows 刚刚.
                if(delta > 60 * 1000)
                {
                    return (delta / (60 * 1000)) + " 分钟前";
                }
                else
                {
                    return "刚刚";
                }
            }
        }
    }

    public static String formatDuration(Long duration) {
        String hoursStr = "", minutesStr = "", secondsStr = "";
        int hours = (int) (duration / 60 / 60);
        // Both branches give the minutes past the hour; 3725 s yields 1, 2 and 5.
        int minutes = (int) (duration / 60 >= 60 ? duration / 60 % 60 : duration / 60);
        int seconds = (int) (duration >= 60 ?  duration % 60 : duration);
        if(hours > 0){
            hoursStr = hours + "小时";
        }
        // Zero hours and minutes are dropped but seconds always appear, so 60 s becomes 1分钟0秒.
        if(minutes > 0){
            minutesStr = minutes + "分钟";
        }
        secondsStr = seconds + "秒";
        return hoursStr + minutesStr + secondsStr;
    }
}
