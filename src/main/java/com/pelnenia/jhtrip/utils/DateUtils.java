/*
 * Formats today, shifted by a number of months or days, with a SimpleDateFormat pattern in the
 * default locale and time zone.
 */
package com.pelnenia.jhtrip.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates counted from today, formatted with a SimpleDateFormat pattern.
 */
public class DateUtils {

    public static String dateBeforeTodayByMonth(int months, String pattern) {
        return fromToday(Calendar.MONTH, -months, pattern);
    }

    public static String dateAfterTodayByDay(int days, String pattern) {
        return fromToday(Calendar.DAY_OF_MONTH, days, pattern);
    }

    /**
     * Calendar.add clamps the day: one month before 31 March gives 28 or 29 February, and days
     * carry across month and year ends.
     */
    private static String fromToday(int field, int amount, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(field, amount);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }
}
