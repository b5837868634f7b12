/*
 * Converts between date string patterns, compares timestamps, and renders elapsed time as text
 * such as "3 hours ago". The formatDate variants either parse with one pattern and print with
 * another, or print a Date as yyyy-MM-dd. serverDateNewer parses two yyyy-MM-dd HH:mm:ss strings
 * and checks their order. Both timeAgo methods use the MINUTE to YEAR second constants to choose a
 * unit bucket. Parse failures come back as null, false or an empty string after a printed stack
 * trace.
 */
package com.gallerex.android.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateFormatUtils {

    private static final String TAG = DateFormatUtils.class.getSimpleName();

    private static final String NEW_FORMAT = "MM/dd/yyyy";
    private static final String OLD_FORMAT = "yyyy-MM-dd";

    /**
     * Shared by timeAgo(String), which sets it to UTC on every call before parsing. It uses the
     * default locale.
     */
    private static SimpleDateFormat notificationDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Overwritten by timeAgo(String) with the last notification time it parsed successfully.
     */
    private static Date notificationServerDate = new Date();

    /**
     * Returns null for a null or empty argument, or when dateToFormat does not parse under
     * oldFormat. Otherwise the same formatter is switched to toFormat with applyPattern and prints
     * the parsed date. Both patterns therefore share its default locale and time zone, and the
     * wall-clock fields carry over unchanged.
     */
    public static String formatDate(String dateToFormat, String oldFormat, String toFormat) {
        if (dateToFormat == null || oldFormat == null || toFormat == null
                || TextUtils.isEmpty(dateToFormat) || TextUtils.isEmpty(oldFormat) || TextUtils.isEmpty(toFormat)) {
            return null;
        }

        SimpleDateFormat oldFmt = new SimpleDateFormat(oldFormat);
        Date date = null;

        try {
            date = oldFmt.parse(dateToFormat);
            oldFmt.applyPattern(toFormat);
            return  oldFmt.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reorders a yyyy-MM-dd string into MM/dd/yyyy, with the same null rules as the general
     * overload.
     */
    public static String formatDate(String dateToFormat) {
        return formatDate(dateToFormat, OLD_FORMAT, NEW_FORMAT);
    }

    /**
     * True only when serverDate is strictly later. Equal times, a null or empty argument, or text
     * that fails to parse under yyyy-MM-dd HH:mm:ss all give false. Both strings are read in the
     * device's default time zone, so only their relative order matters.
     */
    public static boolean serverDateNewer (String serverDate, String userDate) {
        String format = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat fmt = new SimpleDateFormat(format);

        if (serverDate == null
                || TextUtils.isEmpty(serverDate) || userDate == null
                || TextUtils.isEmpty(userDate)) {
            return false;
        }

        int compare;
        try {
            compare = fmt.parse(serverDate).compareTo(fmt.parse(userDate));
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        return compare > 0;
    }

    private static SimpleDateFormat simpleDateFormat;

    /**
     * The lazily built yyyy-MM-dd formatter is shared across calls, and synchronized keeps its
     * creation and use to one thread at a time.
     */
    public synchronized static String formatDate(Date date) {
        if (simpleDateFormat == null)
            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * Builds two calendars that many seconds apart, so the difference is about the argument
     * itself. The absolute value picks the unit and integer division truncates. Examples: 90 gives
     * "1 minute ago" and 9000 gives "2 hours ago". A negative argument keeps its sign in the
     * count, so -150 gives "-2 minutes ago".
     */
    public static String timeAgo(int seconds) {
        Calendar cal_now = Calendar.getInstance();
        Calendar cal_pas = Calendar.getInstance();
        cal_pas.add(Calendar.SECOND, seconds * -1);

        long miliSeconds = cal_now.getTimeInMillis() - cal_pas.getTimeInMillis();
        long seconds_diff = miliSeconds / 1000;

        long presuffix = 1;
        if (seconds_diff < 0) {
            presuffix = -1;
        }

        String text_final;
        long text_left;

        seconds_diff = Math.abs(seconds_diff);

        // Buckets: under 60 s counts seconds, under 3,600 minutes, under 86,400 hours, and under 7
        // days days. Under 31 days counts weeks (1 to 4), under 365 days counts 31-day months (1
        // to 11), and anything longer counts years.
        if (seconds_diff < MINUTE) {
            text_left = seconds_diff * presuffix;
            // Only an exact count of 1 takes the singular, so 0 and negative counts read as
            // plural.
            if(text_left != 1) {
                text_final = " seconds";
            } else {
                text_final = " second";
            }
        } else if (seconds_diff < HOUR) {
            text_left = (seconds_diff / MINUTE) * presuffix;
            if(text_left != 1){
                text_final = " minutes";
            } else {
                text_final = " minute";
            }
        } else if (seconds_diff < DAY) {
            text_left = (seconds_diff / HOUR) * presuffix;
            if(text_left != 1){
                text_final = " hours";
            } else {
                text_final = " hour";
            }
        } else if (seconds_diff < WEEK) {
            text_left = (seconds_diff / DAY) * presuffix;
            if(text_left != 1){
                text_final = " days";
            } else {
                text_final = " day";
            }
        } else if (seconds_diff < MONTH) {
            text_left = (seconds_diff / WEEK) * presuffix;
            if(text_left != 1){
                text_final = " weeks";
            } else {
                text_final = " week";
            }
        } else if (seconds_diff < YEAR){
            text_left = (seconds_diff / MONTH) * presuffix;
            if(text_left != 1){
                text_final = " months";
            } else {
                text_final = " month";
            }
        } else {
            text_left = (seconds_diff / YEAR) * presuffix;
            if(text_left != 1){
                text_final = " years";
            } else {
                text_final = " year";
            }
        }

        text_final += " ago";

        return String.format(Locale.getDefault(), "%d%s",text_left, text_final);
    }

    /**
     * Unit lengths in seconds. MONTH is fixed at 31 days and YEAR at 365, whatever the calendar
     * month or year.
     */
    private static final int  MINUTE = 60;
    private static final int  HOUR   = 60 * MINUTE;
    private static final int  DAY    = 24 * HOUR;
    private static final int  WEEK   =  7 * DAY;
    private static final int  MONTH  = 31 * DAY;
    private static final int  YEAR   = 365 * DAY;

    /**
     * Parses a yyyy-MM-dd HH:mm:ss string as UTC and measures it against the current time, using
     * the same buckets and sign handling as timeAgo(int). Null, empty or unparsable input yields
     * "". Example: a time 3 days and 5 hours before now gives "3 days ago".
     */
    public static String timeAgo(String date) {
        if ((date == null) || date.isEmpty()) {
            return "";
        }

        TimeZone utcZone = TimeZone.getTimeZone("UTC");
        // The zone is set on every call because the formatter is shared static state.
        notificationDateFormat.setTimeZone(utcZone);
        try {
            notificationServerDate = notificationDateFormat.parse(date);
            Date now = new Date();

            long miliSeconds = now.getTime() - notificationServerDate.getTime();
            long  seconds = miliSeconds / 1000;

            long presuffix = 1;
            if (seconds < 0) {
                presuffix = -1;
            }

            String text_final;
            long text_left;

            seconds = Math.abs(seconds);


            if (seconds < MINUTE) {
                text_left = seconds * presuffix;
                if(text_left != 1) {
                    text_final = " seconds";
                } else {
                    text_final = " second";
                }
            } else if (seconds < HOUR) {
                text_left = (seconds / MINUTE) * presuffix;

                if(text_left != 1){
                    text_final = " minutes";
                } else {
                    text_final = " minute";
                }

            } else if (seconds < DAY) {
                text_left = (seconds / HOUR) * presuffix;

                if(text_left != 1){
                    text_final = " hours";
                } else {
                    text_final = " hour";
                }

            } else if (seconds < WEEK) {
                text_left = (seconds / DAY) * presuffix;
                if(text_left != 1) {
                    text_final = " days";
                } else {
                    text_final = " day";
                }
            } else if (seconds < MONTH) {
                text_left = (seconds / WEEK) * presuffix;

                if(text_left != 1){
                    text_final = " weeks";
                } else {
                    text_final = " week";
                }

            } else if (seconds < YEAR){
                text_left = (seconds / MONTH) * presuffix;

                if(text_left != 1){
                    text_final = " months";
                } else {
                    text_final = " month";
                }

            } else {
                text_left = (seconds / YEAR) * presuffix;

                if(text_left != 1){
                    text_final = " years";
                } else {
                    text_final = " year";
                }

            }

            text_final += " ago";

            return String.format(Locale.getDefault(), "%d%s", text_left, text_final);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

}
