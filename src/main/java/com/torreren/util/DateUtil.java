/*
 * Gives a new item's default offer window and turns Dates to and from field text, using the
 * default time zone and locale. initStartDate and initEndDate make the window. formatDate and
 * formatTime render the field text. initDate and initTime change one existing Date in place, so a
 * single Date keeps the picked date and the picked time together.
 */
package com.torreren.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of a new item: its default start and end, their text in the date and time fields, and the
 * pickers' values written into the Date they are given.
 */
public class DateUtil {

    // A new item starts now and is on offer for one day.
    public static Date initStartDate() {
        return new Date();
    }

    public static Date initEndDate() {
        Calendar cal = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls over into the next month or year at the same clock time, so
        // 31 December at 09:15 gives 1 January at 09:15.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTime();
    }

    public static String formatDate(Date date) {
        // For example, 4 March 2031 at 18:30 gives "04/03/2031" here, and formatTime gives "18:30"
        // on a 24-hour clock.
        return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(date);
    }

    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    // month is zero-based, as the date picker gives it.
    public static void initDate(Date date, int year, int month, int day) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Only year, month and day are replaced; the Date's hour, minute, second and millisecond
        // stay. A lenient Calendar rolls out-of-range input over, so day 32 of January becomes 1
        // February.
        cal.set(year, month, day);
        date.setTime(cal.getTimeInMillis());
    }

    public static void initTime(Date date, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The calendar day and the milliseconds are left as they were.
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        date.setTime(cal.getTimeInMillis());
    }
}
