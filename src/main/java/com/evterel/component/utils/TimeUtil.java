/*
 * Formats and parses times with SimpleDateFormat in the China locale, and names weekdays from a
 * Sunday-first table.
 */
package com.evterel.component.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * Index 0 is Sunday, matching DAY_OF_WEEK minus 1.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * @param millis 毫秒
     */
    public static String getTime(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /**
     * Server times are in seconds, e.g. "2020-03-15 10:00".
     */
    public static String YearMonHm(long seconds) {
        // Seconds are multiplied by 1000 because getTime expects milliseconds.
        return getTime("yyyy-MM-dd HH:mm", seconds * 1000);
    }

    /**
     * @return 毫秒; 0 when the text does not match the pattern
     */
    public static long parseTime(String pattern, String text) {
        try {
            // Each call builds its own formatter, so no SimpleDateFormat instance is shared
            // between threads.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 周一..周日
     */
    public static String getWeekDay(Calendar calendar) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so Monday, which is 2, gives "周一" and Sunday
        // gives "周日".
        return "周" + WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 星期一..星期日
     */
    public static String getWeekDayXingqi(Calendar calendar) {
        return "星期" + WEEK[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
}
