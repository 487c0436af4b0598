package com.brivaren.spark.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Chat times, shorter the nearer they are: "14:05" today, "昨天 14:05", "星期三 14:05" within
 * the last week, "3月5日 14:05" this year, else "2020年3月5日 14:05".
 */
public class DateShowUtils {

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    /**
     * @param mustIncludeTime false leaves the hour out of all but today's times
     */
    public static String getTimeStringAutoShort2(Date date, boolean mustIncludeTime) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        int days = daysBetween(then, now);
        String day;
        if (days == 0) {
            return time;
        } else if (days == 1) {
            day = "昨天";
        } else if (days > 1 && days < 7) {
            day = WEEK_DAYS[then.get(Calendar.DAY_OF_WEEK) - 1];
        } else if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            day = new SimpleDateFormat("M月d日", Locale.getDefault()).format(date);
        } else {
            day = new SimpleDateFormat("yyyy年M月d日", Locale.getDefault()).format(date);
        }
        return mustIncludeTime ? day + " " + time : day;
    }

    /** Whole calendar days from one date to a later one, in the device's time zone. */
    private static int daysBetween(Calendar from, Calendar to) {
        Calendar a = startOfDay(from);
        Calendar b = startOfDay(to);
        int days = 0;
        if (a.after(b)) {
            return -1;
        }
        while (a.before(b) && days < 8) {
            a.add(Calendar.DAY_OF_MONTH, 1);
            days++;
        }
        return days;
    }

    private static Calendar startOfDay(Calendar c) {
        Calendar d = (Calendar) c.clone();
        d.set(Calendar.HOUR_OF_DAY, 0);
        d.set(Calendar.MINUTE, 0);
        d.set(Calendar.SECOND, 0);
        d.set(Calendar.MILLISECOND, 0);
        return d;
    }
}
