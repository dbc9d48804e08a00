/*
 * Formats the current time or a given time with SimpleDateFormat in the default locale, parses a
 * date string in a given pattern, and counts whole days between two yyyy-MM-dd strings. Each
 * method builds its own formatter, so no formatter state is shared. reformatDate chains parseDate
 * into a second format and passes on its null.
 */
package com.car.record.support.util;

import android.annotation.SuppressLint;

import com.car.record.framework.logging.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {
    public static String getTodayDotted() {
        return new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(new Date());
    }

    public static String getNowWithMillis() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(new Date());
    }

    public static String getNowDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public static String getShortDateTime() {
        return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date());
    }

    public static String formatUnixTime(long timestamp, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(timestamp / 1000));
    }

    /**
     * On a ParseException the error is logged and null comes back, so callers must check the
     * result.
     */
    public static Date parseDate(String value, String format) {
        Date d = null;
        SimpleDateFormat df = new SimpleDateFormat(format, Locale.getDefault());
        try {
            d = df.parse(value);
        } catch (ParseException e) {
            Log.e(e);
        }

        return d;
    }

    public static String reformatDate(String source, String sourceFormat, String targetFormat) {
        SimpleDateFormat df = new SimpleDateFormat(targetFormat, Locale.getDefault());

        // An unparseable source gives null, as parseDate does.
        Date date = parseDate(source, sourceFormat);
        return date == null ? null : df.format(date);
    }

    @SuppressLint("SimpleDateFormat")
    public static int daysBetween(String startDate, String endDate) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // read in UTC, so a daylight-saving change between the dates does not shorten a day
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        Calendar c = Calendar.getInstance();
        c.setTime(format.parse(startDate));
        long time1 = c.getTimeInMillis();

        c.setTime(format.parse(endDate));
        long time2 = c.getTimeInMillis();
        // Both dates parse to UTC midnight, so the difference is an exact multiple of 86,400,000
        // ms: the 1st to the 10th of a month gives 9, and an end before the start gives a negative
        // count. The long is turned into an int through its string, so a result beyond int range
        // throws NumberFormatException.
        int n = Integer.parseInt(String.valueOf((time2 - time1) / (1000 * 3600 * 24)));
        return n;
    }
}
