/*
 * The regex splits the input into date, time, fraction and zone groups. parse rebuilds these into
 * one fixed "yyyy-MM-dd HH:mm:ss.SSS" string and lets a strict SimpleDateFormat, set to the
 * matched zone, produce the Date. normalizeOffset turns each offset form into the GMT+hh:mm id
 * that TimeZone accepts.
 */
package com.car.record.support.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses ISO 8601 dates: "2013-08-08", "2013-08-08T10:20:30", with optional fraction and a zone
 * of Z, +hh:mm, +hhmm or +hh. Without a zone the time is local.
 */
public class ISO8601DateParser {
    private static final Pattern PATTERN = Pattern.compile(
            "(\\d{4}-\\d{2}-\\d{2})(?:[T ](\\d{2}:\\d{2}(?::\\d{2})?)(?:[.,](\\d+))?(Z|[+-]\\d{2}(?::?\\d{2})?)?)?");

    public static Date parse(String input) throws ParseException {
        // A null input, or text that does not match in full after trimming, throws ParseException
        // at offset 0.
        Matcher m = input == null ? null : PATTERN.matcher(input.trim());
        if (m == null || !m.matches()) {
            throw new ParseException("not an ISO 8601 date: " + input, 0);
        }
        // A missing time means midnight, and "10:20" gets ":00" added, so every path gives
        // HH:mm:ss.
        String time = m.group(2) == null ? "00:00:00" : m.group(2);
        if (time.length() == 5) {
            time += ":00";
        }
        // The fraction is padded and then cut to milliseconds: "5" gives "500" and "123456" gives
        // "123". Digits past the third are dropped, not rounded.
        String fraction = m.group(3) == null ? "000" : (m.group(3) + "00").substring(0, 3);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        // Strict parsing makes out-of-range fields such as month 13 throw instead of rolling over.
        format.setLenient(false);
        String zone = m.group(4);
        if (zone != null) {
            // "Z" maps to GMT and "+0530" becomes "GMT+05:30". With no zone, the format keeps the
            // default time zone.
            format.setTimeZone(TimeZone.getTimeZone(zone.equals("Z") ? "GMT" : "GMT" + normalizeOffset(zone)));
        }
        return format.parse(m.group(1) + " " + time + "." + fraction);
    }

    // "+08", "+0800" and "+08:00" all become "+08:00".
    private static String normalizeOffset(String zone) {
        String digits = zone.substring(1).replace(":", "");
        if (digits.length() == 2) {
            digits += "00";
        }
        return zone.charAt(0) + digits.substring(0, 2) + ":" + digits.substring(2);
    }
}
