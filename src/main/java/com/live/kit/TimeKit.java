/*
 * Formats and parses dates in the device's default time zone. Every call builds a new
 * SimpleDateFormat rather than sharing one, since SimpleDateFormat is not thread-safe.
 */
package com.live.kit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具。按天的格式为 yyyy-MM-dd：today() 与 timeFormatDay() 相同，温度记录按它查询。
 */
public class TimeKit {
    public static final String PATTERN_DAY = "yyyy-MM-dd";
    public static final String PATTERN_TIME = "yyyy-MM-dd HH:mm:ss";

    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * 今天，yyyy-MM-dd
     */
    public static String today() {
        return timeFormatDay(getCurrentDate());
    }

    public static String timeFormatDay(Date date) {
        return timeFormat(date, PATTERN_DAY);
    }

    public static String timeFormat(Date date) {
        return timeFormat(date, PATTERN_TIME);
    }

    /**
     * A null date gives an empty string, such as the birthday of an account not yet completed.
     */
    public static String timeFormat(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        // Locale.US keeps the digits and separators ASCII whatever the app or device language.
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * 加减天数，days 可为负数
     */
    public static Date dateAddDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar carries over month and year ends, so adding one day to the last day of a month
        // gives the first of the next.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /**
     * 解析 yyyy-MM-dd，格式不对时返回 null
     */
    public static Date parse2Date(String day) {
        try {
            // The parser is lenient by default, so an out-of-range month or day rolls forward
            // instead of failing; a null day throws and is not caught.
            return new SimpleDateFormat(PATTERN_DAY, Locale.US).parse(day);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }
}
