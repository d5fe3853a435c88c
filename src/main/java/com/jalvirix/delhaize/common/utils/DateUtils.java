/*
 * Converts between server timestamp strings, epoch milliseconds and display strings. The parsers
 * build a SimpleDateFormat whose pattern depends on Utils.isHoneycombMr2OrAbove(). On that branch
 * the zone is read from the string itself; otherwise the string is read in the server_time_zone
 * resource. Every formatter that takes a Context goes through formatTime, which builds a fresh
 * formatter in the application's language and in either an explicit zone or server_time_zone. The
 * locale comes from BaseDelhaizeApplication, so a Context passed in must belong to that
 * application. Most failures are logged and return 0, null or an empty string instead of throwing.
 */
package com.jalvirix.delhaize.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.jalvirix.delhaize.common.BaseDelhaizeApplication;
import com.jalvirix.delhaize.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utils class for DateFormat.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {

    private static final String TAG = "DateUtils";
    /**
     * Shared formatter whose locale is fixed once, when the class loads, through
     * BaseDelhaizeApplication.getInstance(). A later language change does not reach it, and
     * loading the class needs the application instance to exist.
     */
    private static final SimpleDateFormat PROMOTIONS_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SS z", new Locale(BaseDelhaizeApplication.getInstance().getLanguageUsed()));

    private DateUtils() {
        // Thrown so the class cannot be instantiated, even through reflection.
        throw new AssertionError();
    }

    /**
     * Unlike the other parsers, this one lets ParseException propagate to the caller instead of
     * returning a fallback.
     */
    public static Date parsePromotionDate(final String date) throws ParseException {
        return PROMOTIONS_DATE_FORMAT.parse(date);
    }

    /**
     * Returns 0 for null, for the literal "0", or when parsing fails; "0" skips parsing entirely.
     */
    public static long toDateMillis(Context context, String dateString) {
        String languageUsed = ((BaseDelhaizeApplication) context.getApplicationContext()).getLanguageUsed();

        Locale currentLocale = new Locale(languageUsed);
        long modifiedDateInMillis = 0;
        if (dateString != null && !dateString.equals("0")) {
            //FORMAT THE DATE
            SimpleDateFormat sdf;
            // Newer platforms parse a trailing zone name ("z"); older ones use a pattern without
            // it and apply the server_time_zone resource instead. kk reads hours as 1-24.
            if (Utils.isHoneycombMr2OrAbove()) {
                sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss.SS z", currentLocale);
            } else {
                sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", currentLocale);
                sdf.setTimeZone(TimeZone.getTimeZone(context.getString(R.string.server_time_zone)));
            }
            Date date;
            try {
                date = sdf.parse(dateString);
                Calendar gCalendar = GregorianCalendar.getInstance();
                gCalendar.setTime(date);
                modifiedDateInMillis = gCalendar.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return modifiedDateInMillis;

    }

    /**
     * Mirrors the pattern that toDateMillis parses on the same platform branch.
     */
    public static String toListFormattedDateString(Context context, long date) {

        String dateFormat = "yyyy-MM-dd kk:mm:ss";
        if (Utils.isHoneycombMr2OrAbove()) {
            dateFormat += ".SS z";
        }
        return formatTime(context, date, dateFormat);
    }

    /**
     * Formats the date as dd/MM/yyyy kk:mm:ss.
     *
     * @param unformattedTime date in milliseconds
     * @return date in dd/MM/yyyy kk:mm:ss format
     */
    public static String toFormattedString(Context context, long unformattedTime) {
        // kk prints hours as 1-24, so midnight comes out as 24:00:00, where the HH variant below
        // prints 00:00:00.
        return formatTime(context, unformattedTime, "dd/MM/yyyy kk:mm:ss");
    }

    /**
     * Formats the date as dd/MM/yyyy HH:mm:ss.
     *
     * @param unformattedTime date in milliseconds
     * @return date in dd/MM/yyyy HH:mm:ss format
     */
    public static String toFormattedStringHH(Context context, long unformattedTime) {
        return formatTime(context, unformattedTime, "dd/MM/yyyy HH:mm:ss");
    }

    public static String toFormattedTimeString(Context context, long unformattedTime) {
        return formatTime(context, unformattedTime, "HH:mm");
    }

    /**
     * Parses with toDateMillis, so an unparseable string becomes 0 and prints as the epoch's time
     * in the given zone, for example "00:00" for a GMT zone.
     */
    public static String toFormattedTimeString(Context context, String unformattedTime, String timeZoneString) {
        long dateInMillis = toDateMillis(context, unformattedTime);
        return formatTime(context, dateInMillis, "HH:mm", timeZoneString);
    }

    public static String toFormattedStringShort(Context context, long unformattedTime) {
        return formatTime(context, unformattedTime, "dd/MM/yyyy kk:mm:ss");
    }

    /**
     * Extract date in Day_Of_The_Week dd/MM/yyyy format
     *
     * @param unformattedTime date in milliseconds
     * @return the formatted date
     */
    public static String toFormattedStringWithDay(Context context, long unformattedTime, String timeZoneSGTString) {
        // EEEE gives the full weekday name in the application's language, and the zone string
        // decides which calendar day the instant falls on.
        return formatTime(context, unformattedTime, "EEEE dd/MM/yyyy", timeZoneSGTString);

    }

    public static String toFormattedStringOnlyWithDay(Context context, long unformattedTime, String timeZoneSGTString) {
        return formatTime(context, unformattedTime, "dd/MM/yyyy", timeZoneSGTString);


    }


    /**
     * Extract date in dd MMM, yyyy format
     *
     * @param unformattedTime date in milliseconds
     * @return the formatted date
     */
    public static String toFormattedStringWithNoWeekDay(Context context, long unformattedTime, String timeZoneSGTString) {
        return formatTime(context, unformattedTime, "dd MMM, yyyy", timeZoneSGTString);

    }

    /**
     * Extract date in Day_Of_The_Week, dd/MM/yyyy with Time HH:mm format
     *
     * @param unformattedTime date in milliseconds
     * @return the formatted date
     */
    public static String toFormattedStringWithDayAndTime(Context context, long unformattedTime) {
        return formatTime(context, unformattedTime, "EEEE, dd/MM/yyyy HH:mm");

    }

    public static String toFormattedStringWithDayAndTime(Context context, long unformattedTime, String timeZoneSGTString) {
        return formatTime(context, unformattedTime, "EEEE, dd/MM/yyyy HH:mm", timeZoneSGTString);

    }

    public static String toFormattedStringDayOfTheMonth(Context context, long unformattedTime, String timeZoneSGTString) {
        return formatTime(context, unformattedTime, "dd", timeZoneSGTString);

    }

    public static String toFormattedStringDayOfTheWeek(Context context, long unformattedTime, String timeZoneSGTString) {
        // EE yields the short weekday name, while EEEE elsewhere yields the full one.
        return formatTime(context, unformattedTime, "EE", timeZoneSGTString);

    }

    public static String toFormattedStringWithDayOfTheWeekWithoutYear(Context context, long unformattedTime, String timeZoneSGTString) {
        return formatTime(context, unformattedTime, "EEEE dd MMMM", timeZoneSGTString);

    }

    public static String toFormattedStringWithShortenedDayWithoutYear(Context context, long unformattedTime, String timeZoneSGTString) {
        return formatTime(context, unformattedTime, "EE dd MMM", timeZoneSGTString);

    }

    public static String toFormattedStringWithDayWithoutYear(Context context, long unformattedTime, String timeZoneSGTString) {
        return formatTime(context, unformattedTime, "EEEE dd/MM", timeZoneSGTString);

    }

    /**
     * Returns an empty string when fromFormattedString gives null, which happens for a null
     * context or text that does not parse.
     */
    public static String toFormattedStringDayMonthYear(Context context, String dateString) {
        Date date = fromFormattedString(context, dateString);
        if (date == null) return "";
        return formatTime(context, date.getTime(), "dd-MM-yyyy");
    }

    public static String toFormattedStringDayMonthYear(Context context, long dateLong) {
        return formatTime(context, dateLong, "dd-MM-yyyy");
    }

    private static String formatTime(Context context, long unformattedTime, String toFormat) {
        // Defaults the zone to the server_time_zone resource when the caller gives none.
        return formatTime(context, unformattedTime, toFormat, context.getString(R.string.server_time_zone));
    }

    /**
     * A new formatter is built on each call, with the language re-read from the application, so
     * language changes apply at once. TimeZone.getTimeZone falls back to GMT for an unrecognised
     * ID rather than failing.
     */
    private static String formatTime(Context context, long unformattedTime, String toFormat, String timeZoneString) {
        String languageUsed = ((BaseDelhaizeApplication) context.getApplicationContext()).getLanguageUsed();
        Log.d(TAG, "language used is: " + languageUsed);
        TimeZone timeZone;
        Locale currentLocale = new Locale(languageUsed);
        SimpleDateFormat sdf = new SimpleDateFormat(toFormat, currentLocale);
        timeZone = TimeZone.getTimeZone(timeZoneString);
        sdf.setTimeZone(timeZone);

        Calendar gCalendar = GregorianCalendar.getInstance();
        gCalendar.setTimeInMillis(unformattedTime);
        return sdf.format(gCalendar.getTime());
    }

    public static long getCurrentDateMillis(Context context) {
        Calendar gCalendar = GregorianCalendar.getInstance();

        gCalendar.setTimeZone(TimeZone.getTimeZone(context.getString(R.string.server_time_zone)));
        return gCalendar.getTimeInMillis();
    }

    public static Date fromFormattedString(Context context, String date) {
        // A null context passes a null zone on, and the overload below answers that by logging and
        // returning null.
        return fromFormattedString(context, date, context != null ? context.getString(R.string.server_time_zone) : null);
    }

    public static Date fromFormattedString(Context context, String date, String timeZoneSGTString) {
        if (context != null) {
            String languageUsed = ((BaseDelhaizeApplication) context.getApplicationContext()).getLanguageUsed();
            Locale currentLocale = new Locale(languageUsed);
            SimpleDateFormat sdf;
            // This branch expects a numeric offset such as +0100 ("Z") and does not use the zone
            // argument; only the older branch applies it.
            if (Utils.isHoneycombMr2OrAbove()) {
                String formatString = "yyyy-MM-dd HH:mm:ss.S Z";
                sdf = new SimpleDateFormat(formatString, currentLocale);
            } else {
                String formatString = "yyyy-MM-dd HH:mm:ss";
                sdf = new SimpleDateFormat(formatString, currentLocale);
                TimeZone timeZone = TimeZone.getTimeZone(timeZoneSGTString);
                sdf.setTimeZone(timeZone);
            }

            try {
                // A ParseException is printed and control falls through to return null.
                return sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "Context is null");
        }
        return null;
    }

    public static Date fromFormattedString(String date, String formatString) {
        Date tempDate = null;
        // No locale is given, so this formatter uses the device's default locale and zone rather
        // than the application language.
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(formatString);
        try {
            tempDate = sdf.parse(date);
        } catch (ParseException e) {
            Logger.LOGE(TAG, e.getLocalizedMessage());
        }
        return tempDate;
    }

    public static String fromDate(Date date, String formatString) {
        // Returns null if formatting throws, for instance on a null date, after logging through
        // Logger.LOGE.
        String tempDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern(formatString);
        try {
            tempDate = sdf.format(date);
        } catch (Exception e) {
            Logger.LOGE(TAG, e.getLocalizedMessage());
        }
        return tempDate;
    }

}
