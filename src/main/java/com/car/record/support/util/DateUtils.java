/*
 * Formats and parses date strings in a set of fixed patterns, does date arithmetic on yyyy-MM-dd
 * strings through Calendar, and renders dates, weekdays, elapsed times and relative times as
 * Chinese text. Most paths parse through parseDateWithPattern or parseCalendarDate and come back
 * out through formatDate. Each call builds its own SimpleDateFormat or Calendar in the default
 * time zone, so no formatter state is shared. parseDateWithPattern turns failures into null and
 * formatDate turns them into an empty string, while several callers swallow exceptions and return
 * 0 or "".
 */
package com.car.record.support.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static  final  String MAX_DATE = "9999-12-31";

	public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	public static final String DATE_PATTERN = "yyyy-MM-dd";

	private static final String COMPACT_TIMESTAMP_PATTERN = "yyMMddHHmmssSSS";
	private static final String COMPACT_DATE_PATTERN = "yyyyMMdd";
	/**
	 * T and Z are quoted literals, so Z marks no zone and parsing uses the default time zone; the
	 * time part has no colons, as in T103045.123Z.
	 */
	private static final String ISO_PATTERN = "yyyy-MM-dd'T'HHmmss.SSS'Z'";
	private static final String MONTH_PATTERN = "yyyy-MM";
	private static final String TIME_PATTERN = "HH:mm:ss";
	private static final String HOUR_PATTERN = "yyyy-MM-dd HH:00:00";
	private static final String MINUTE_PATTERN = "yyyy-MM-dd HH:mm";

	/**
	 * Reads a yyyy-MM-dd HH:mm string in the default time zone and returns epoch milliseconds; a
	 * parse failure is printed and gives 0. The cast sits outside the try, so a non-String
	 * argument throws ClassCastException to the caller.
	 */
	public static long parseMinuteToMillis(Object obj) {
		SimpleDateFormat sdf = new SimpleDateFormat(MINUTE_PATTERN);
		String date = (String) obj;
		long time = 0;
		try {
			time = sdf.parse(date).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return time;
	}

	public static String getCurrentDateTime() {
		return formatDate(Calendar.getInstance().getTime(), DATE_TIME_PATTERN);
	}

	public static String getCurrentCompactTimestamp() {
		return formatDate(Calendar.getInstance().getTime(), COMPACT_TIMESTAMP_PATTERN);
	}

	public static String getCurrentCompactDate() {
		return formatDate(Calendar.getInstance().getTime(), COMPACT_DATE_PATTERN);
	}

	/**
	 * 20090201 -> 2009-02-01
	 */
	public static String toHyphenDate(String compactDate) {
		String currentDate = getCurrentDate();
		// The year takes all but the last four characters, the month runs from index 4 up to the
		// last two, and the day is the last two. Only an 8-character input therefore splits into
		// matching parts.
		return compactDate.substring(0, compactDate.length() - 4) +
				"-" +
				compactDate.substring(4, compactDate.length() - 2) +
				"-" +
				compactDate.substring(compactDate.length() - 2, compactDate.length());
	}

	public static String getCurrentIsoDateTime() {
		return getCurrentDate() + "T" + getCurrentTime();
	}

	/**
	 * Minutes and seconds are zeroed and DATE_TIME_PATTERN drops milliseconds, so a time of
	 * 14:37:52 comes out as that day's 14:00:00.
	 */
	public static String getCurrentHourDateTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return formatDate(c.getTime(), DateUtils.DATE_TIME_PATTERN);
	}

	public static String getCurrentYearMonth() {
		return formatDate(Calendar.getInstance().getTime(), MONTH_PATTERN);
	}

	public static String getCurrentDate() {
		return formatCalendarDate(Calendar.getInstance());
	}

	public static String formatCalendarDate(Calendar cal) {
		return formatDate(cal.getTime(), DateUtils.DATE_PATTERN);
	}

	public static String getCurrentTime() {
		return formatDate(Calendar.getInstance().getTime(), TIME_PATTERN);
	}

	/**
	 * Maps a single digit to its Chinese character, with 0 as ○ for year spelling. Any other
	 * number, such as 12, gives an empty string, and a non-numeric string throws
	 * NumberFormatException.
	 */
	public static String toChineseDigit(String singleDigitStr) {

		String result = "";

		switch (Integer.parseInt(singleDigitStr)) {
			case 0:
				result = "○";
				break;
			case 1:
				result = "一";
				break;
			case 2:
				result = "二";
				break;
			case 3:
				result = "三";
				break;
			case 4:
				result = "四";
				break;
			case 5:
				result = "五";
				break;
			case 6:
				result = "六";
				break;
			case 7:
				result = "七";
				break;
			case 8:
				result = "八";
				break;
			case 9:
				result = "九";
				break;
		}
		return result;
	}

	public static String getCurrentChineseDate() {
		return toChineseDate(getCurrentDate());
	}

	/**
	 * The year is spelled digit by digit, e.g. 2013 gives 二○一三年. A day below 10 uses only its
	 * second digit, so "08" gives 八日; tens read 十月, 十三日, 二十日.
	 */
	public static String toChineseDate(String yyyy_mm_dd_str) {

		// Fixed character positions are read: the year at 0-3, the month at 5-6 and the day at
		// 8-9. The separators are not checked, and a shorter string gives an empty string.
		if (yyyy_mm_dd_str.length() < 10) {
			return "";
		}
		String year_str = yyyy_mm_dd_str.substring(0, 4);
		String month_str = yyyy_mm_dd_str.substring(5, 7);
		String day_str = yyyy_mm_dd_str.substring(8, 10);

		String year_section1 = year_str.substring(0, 1);
		String year_section2 = year_str.substring(1, 2);
		String year_section3 = year_str.substring(2, 3);
		String year_section4 = year_str.substring(3, 4);
		String month_section = month_str.substring(1, 2);
		String day_section1 = day_str.substring(0, 1);
		String day_section2 = day_str.substring(1, 2);

		String year_section1_CN = toChineseDigit(year_section1);
		String year_section2_CN = toChineseDigit(year_section2);
		String year_section3_CN = toChineseDigit(year_section3);
		String year_section4_CN = toChineseDigit(year_section4);
		String month_section_CN = toChineseDigit(month_section);
		String day_section1_CN = toChineseDigit(day_section1);
		String day_section2_CN = toChineseDigit(day_section2);

		String year_str_CN = year_section1_CN + year_section2_CN + year_section3_CN
				+ year_section4_CN + "年";

		String month_str_CN = "";
		// Months 10 to 12 become 十, 十一 and 十二, and below 10 only the second digit is spelled, so
		// 08 gives 八月.
		if (Integer.parseInt(month_str) > 9) {
			month_str_CN = "十" + (month_section.equals("0") ? "" : month_section_CN) + "月";
		} else {
			month_str_CN = month_section_CN + "月";
		}

		String day_str_CN = "";
		// A leading 1 loses its digit and a trailing 0 is dropped, so 31 gives 三十一日 and 19 gives
		// 十九日.
		if (Integer.parseInt(day_str) > 9) {
			day_str_CN = (day_section1.equals("1") ? "" : day_section1_CN) + "十"
					+ (day_section2.equals("0") ? "" : day_section2_CN) + "日";
		} else {
			day_str_CN = day_section2_CN + "日";
		}

		return year_str_CN + month_str_CN + day_str_CN;
	}

	/**
	 * 将yyyy-MM-dd转化为年月日 2013-08-08 转化成 2013年08月08日
	 */
	public static String toChineseDateFull(String yyyy_mm_dd_str) {

		// Only the first ten characters are used, so a trailing time part is ignored and zero
		// padding is kept.
		if (yyyy_mm_dd_str.length() < 10) {
			return "";
		}
		String year_str = yyyy_mm_dd_str.substring(0, 4);
		String month_str = yyyy_mm_dd_str.substring(5, 7);
		String day_str = yyyy_mm_dd_str.substring(8, 10);

		return year_str + "年" + month_str + "月" + day_str + "日";
	}

	/**
	 * yyyyMMdd转化为年月日 20130808 转化成 2013年08月08日
	 */
	public static String toChineseDateCompact(String input_str) {

		if (input_str.length() < 8) {
			return "";
		}
		String year_str = input_str.substring(0, 4);
		String month_str = input_str.substring(4, 6);
		String day_str = input_str.substring(6, 8);

		return year_str + "年" + month_str + "月" + day_str + "日";
	}

	public static String getCurrentWeekday() {
		return getWeekdayName(getCurrentDate());
	}

	public static String getWeekdayName(String yyyy_MM_dd) {
		// Parsing goes through parseCalendarDate, so unpadded month and day fields are accepted.
		Calendar c = parseCalendarDate(yyyy_MM_dd);
		int day_of_week = c.get(Calendar.DAY_OF_WEEK);
		String weekdayName = "";
		switch (day_of_week) {
			case Calendar.MONDAY:
				weekdayName = "星期一";
				break;
			case Calendar.TUESDAY:
				weekdayName = "星期二";
				break;
			case Calendar.WEDNESDAY:
				weekdayName = "星期三";
				break;
			case Calendar.THURSDAY:
				weekdayName = "星期四";
				break;
			case Calendar.FRIDAY:
				weekdayName = "星期五";
				break;
			case Calendar.SATURDAY:
				weekdayName = "星期六";
				break;
			case Calendar.SUNDAY:
				weekdayName = "星期日";
				break;
			default:
				weekdayName = "星期一";
				break;
		}
		return weekdayName;
	}

	public static String getWeekdayNameByIndex(int dayOfWeek) {
		String weekdayName = "";
		// The index is 0-based from Sunday, and adding 1 lines it up with Calendar's constants: 0
		// gives 星期日 and 6 gives 星期六. Anything outside 0 to 6 falls to the default 星期一.
		switch (dayOfWeek + 1) {
			case Calendar.MONDAY:
				weekdayName = "星期一";
				break;
			case Calendar.TUESDAY:
				weekdayName = "星期二";
				break;
			case Calendar.WEDNESDAY:
				weekdayName = "星期三";
				break;
			case Calendar.THURSDAY:
				weekdayName = "星期四";
				break;
			case Calendar.FRIDAY:
				weekdayName = "星期五";
				break;
			case Calendar.SATURDAY:
				weekdayName = "星期六";
				break;
			case Calendar.SUNDAY:
				weekdayName = "星期日";
				break;
			default:
				weekdayName = "星期一";
				break;
		}
		return weekdayName;
	}

	/**
	 * Each time is packed into one integer as hours×10000 + minutes×100 + seconds, so 09:05:30
	 * gives 90530 and the two-part 09:05 gives 90500. The packed values are compared to give 1, -1
	 * or 0. Any exception, such as from a null or from a string with no colon, gives -2 instead.
	 */
	public static int compareTimes(String HH_mm_ss1, String HH_mm_ss2) {
		int compareValue = 0;
		try {
			int value1 = 0, value2 = 0;

			int idx1 = HH_mm_ss1.indexOf(":");
			int total1 = 0;

			value1 = Integer.parseInt(HH_mm_ss1.substring(0, idx1)) * 10000;
			total1 += value1;

			HH_mm_ss1 = HH_mm_ss1.substring(idx1 + 1);
			idx1 = HH_mm_ss1.indexOf(":");
			if (idx1 > 0) {
				value1 = Integer.parseInt(HH_mm_ss1.substring(0, idx1)) * 100;
				total1 += value1;

				HH_mm_ss1 = HH_mm_ss1.substring(idx1 + 1);
				total1 += Integer.parseInt(HH_mm_ss1);
			} else {
				// With no second colon the rest is minutes, so it is weighted by 100 like the
				// minute field above.
				total1 += Integer.parseInt(HH_mm_ss1) * 100;
			}

			int idx2 = HH_mm_ss2.indexOf(":");
			int total2 = 0;

			value2 = Integer.parseInt(HH_mm_ss2.substring(0, idx2)) * 10000;
			total2 += value2;

			HH_mm_ss2 = HH_mm_ss2.substring(idx2 + 1);
			idx2 = HH_mm_ss2.indexOf(":");
			if (idx2 > 0) {
				value2 = Integer.parseInt(HH_mm_ss2.substring(0, idx2)) * 100;
				total2 += value2;

				HH_mm_ss2 = HH_mm_ss2.substring(idx2 + 1);
				total2 += Integer.parseInt(HH_mm_ss2);
			} else {
				total2 += Integer.parseInt(HH_mm_ss2) * 100;
			}

			if (total1 > total2) {
				compareValue = 1;
			} else if (total1 < total2) {
				compareValue = -1;
			} else {
				compareValue = 0;
			}
		} catch (Exception e) {
			compareValue = -2;
		}
		return compareValue;
	}

	public static String getDateOffsetDays(int offset) {
		Calendar c = Calendar.getInstance();
		// A negative offset moves back from today, and Calendar.add carries across month and year
		// ends.
		c.add(Calendar.DATE, offset);
		return formatDate(c.getTime(), DateUtils.DATE_PATTERN);
	}

	public static String getDateTimeOffsetMinutes(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, offset);
		return formatDate(c.getTime(), DateUtils.DATE_TIME_PATTERN);
	}

	public static String getDateOffsetMonths(int offset) {
		Calendar c = Calendar.getInstance();
		// Calendar.add clamps the day to the target month's length, so adding a month to the 31st
		// lands on the 30th when that month has 30 days.
		c.add(Calendar.MONTH, offset);
		return formatDate(c.getTime(), DateUtils.DATE_PATTERN);
	}

	/**
	 * Add days to a date in the format of yyyy-MM-dd
	 */
	public static String addDays(String yyyy_MM_dd, int daysToAdd) {
		Calendar c = parseCalendarDate(yyyy_MM_dd);
		c.add(Calendar.DATE, daysToAdd);
		return formatDate(c.getTime(), DATE_PATTERN);
	}

	public static String addDateUnits(String yyyy_MM_dd, int unitsToAdd, int unitType) {
		Calendar c = parseCalendarDate(yyyy_MM_dd);
		// 1 adds days, 2 adds months and 3 adds years as 12 months each. Any other unitType leaves
		// the date as it was, though it is still reformatted with zero padding.
		switch (unitType) {
			case 1: // day
				c.add(Calendar.DATE, unitsToAdd);
				break;
			case 2: // month
				c.add(Calendar.MONTH, unitsToAdd);
				break;
			case 3: // year
				c.add(Calendar.MONTH, 12 * unitsToAdd);
				break;
		}

		return formatDate(c.getTime(), DATE_PATTERN);
	}

	/**
	 * 把yyyy-MM-dd格式的日期转成Calendar对象 只有设置了年月日
	 */
	public static Calendar parseCalendarDate(String yyyy_MM_dd) {
		// The instance keeps the current time of day, because only year, month and day are set.
		// Calendar is lenient, so an out-of-range field rolls over: month 13 becomes January of
		// the next year. Input with fewer than three hyphen parts, or with text after the day such
		// as a time, throws.
		Calendar c = Calendar.getInstance();
		String[] date_def = yyyy_MM_dd.split("-");
		c.set(Integer.parseInt(date_def[0]),
				Integer.parseInt(date_def[1]) - 1,
				Integer.parseInt(date_def[2]));
		return c;
	}

	public static String getCurrentWeekStart() {
		return getWeekStartDate(getCurrentDate());
	}

	public static String getWeekStartDate(String yyyy_MM_dd) {
		Calendar c = parseCalendarDate(yyyy_MM_dd);
		int days_to_monday;
		// Weeks run Monday to Sunday. Sunday steps back 6 days, and any other day steps back
		// MONDAY minus its own value, so Wednesday (4) gives 2 - 4 = -2.
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			days_to_monday = -6;
		} else {
			days_to_monday = Calendar.MONDAY - c.get(Calendar.DAY_OF_WEEK);
		}
		return addDays(yyyy_MM_dd, days_to_monday);
	}

	public static Date parseDate(String yyyy_MM_dd) {
		return parseDateWithPattern(yyyy_MM_dd, DATE_PATTERN);
	}

	public static Date parseIsoDate(String iso_yyyy_MM_dd_HHmmss) {
		return parseDateWithPattern(iso_yyyy_MM_dd_HHmmss, ISO_PATTERN);
	}

	/**
	 * A new SimpleDateFormat per call means no formatter instance is shared between threads. Any
	 * exception is printed and the result is null.
	 */
	public static Date parseDateWithPattern(String dateStr, String datePattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(datePattern);
		Date date = null;
		try {
			date = formatter.parse(dateStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * An exception from formatting is printed and gives an empty string rather than propagating.
	 */
	public static String formatDate(Date date, String formatPattern) {
		SimpleDateFormat formatter = new SimpleDateFormat(formatPattern);
		String dateStr = "";
		try {
			dateStr = formatter.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getCurrentMonthValue() {
		// Calendar months start at 0
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentDayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public static int daysBetween(String dateA, String dateB) {
		long quotient = 0;
		try {
			Date a = parseDateWithPattern(dateA, "yyyy-MM-dd");
			Date b = parseDateWithPattern(dateB, "yyyy-MM-dd");
			// The result is dateA minus dateB in whole days, truncated toward zero: the 10th minus
			// the 1st gives 9, and the reverse gives -9. This order is the opposite of
			// DateUtil.daysBetween, which subtracts its first argument. A failed parse leaves a
			// null Date, the resulting exception is swallowed, and 0 comes back.
			quotient = (a.getTime() - b.getTime()) / (1000 * 60 * 60 * 24);
		} catch (Exception e) {
		}
		return (int) quotient;
	}

	public static int daysSince(String date) {
		// The given date is the first argument, so a past date gives a negative count; yesterday
		// gives -1.
		return daysBetween(date, getCurrentDate());
	}

	public static String offsetDate(int days, String date) {
		return addDays(date, days);
	}

	public static String addDaysToDateTime(String dateTime, int days) {
		// The time of day is kept while Calendar.add moves the date.
		Date date = parseDateWithPattern(dateTime, DATE_TIME_PATTERN);
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.add(Calendar.DATE, days);
		return formatDate(c.getTime(), DATE_TIME_PATTERN);
	}

	public static String getFirstDayOfMonth(String yyyy_MM_dd) {
		Calendar c = parseCalendarDate(yyyy_MM_dd);
		String month = String.valueOf((c.get(Calendar.MONTH) + 1));
		// The month is padded to two digits and the day is always 01.
		month = Integer.parseInt(month) < 10 ? "0" + month : month;
		return String.valueOf(c.get(Calendar.YEAR)) + "-" + month + "-01";
	}

	public static String getLastDayOfMonth(String yyyy_MM_dd) {
		Calendar c = parseCalendarDate(yyyy_MM_dd);
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		// Steps to the first of the following month, wrapping December to January of the next
		// year, then goes back one day through addDays. February therefore gives 28 or 29, and
		// December gives 31.
		month++;
		if (month == 13) {
			month = 1;
			year++;
		}
		return addDays(year + "-" + month + "-01", -1);
	}

	public static int monthsBetween(String dateA, String dateB) {
		String[] dateAarray = dateA.split("-");
		String[] dateBarray = dateB.split("-");
		int yearA = Integer.parseInt(dateAarray[0]);
		int monthA = Integer.parseInt(dateAarray[1]);
		int yearB = Integer.parseInt(dateBarray[0]);
		int monthB = Integer.parseInt(dateBarray[1]);
		// Only the year and month fields are read, so the 31st of one month and the 1st of the
		// next count as 1.
		int months = (yearB - yearA) * 12 + monthB - monthA;
		// 当传入的两个日期顺序不对(dateA>dateB)的时候，计算的月份为负数，使用abs方法转为正数。
		months = Math.abs(months);
		return months;
	}

	public static String getNextWorkday(String date) {
		Date date1 = parseDate(date);
		Calendar c = Calendar.getInstance();
		c.setTime(date1);
		// Saturday moves forward 2 days and Sunday 1 to reach Monday; a weekday comes back
		// unchanged rather than as the next day.
		int weekday = c.get(Calendar.DAY_OF_WEEK);
		if (weekday == Calendar.SATURDAY) {
			c.add(Calendar.DATE, 2);
		} else if (weekday == Calendar.SUNDAY) {
			c.add(Calendar.DATE, 1);
		}
		return formatCalendarDate(c);
	}

	/**
	 * Result is dateTimeB minus dateTimeA in hours, both "yyyy-MM-dd HH:mm:ss". A parse failure
	 * gives 0.
	 */
	public static double hoursBetween(String dateTimeA, String dateTimeB)
			throws Exception {
		double hours = 0L;
		try {
			Date date1 = parseDateWithPattern(dateTimeB, DATE_TIME_PATTERN);
			Date date2 = parseDateWithPattern(dateTimeA, DATE_TIME_PATTERN);
			// The millisecond difference is long-divided by 1000 first, so sub-second parts drop
			// before the division by 3600.0; 90 minutes apart gives 1.5.
			hours = (date1.getTime() - date2.getTime()) / 1000 / 3600.0;
		} catch (Exception e) {
		}

		return hours;
	}

	/**
	 * @Description: 把开始时间和结束时间的相差时间转成x天x小时x分钟的格式
	 * @param date2
	 *            When it is null, current time will be used
	 */
	public static String formatElapsed(String date1, String date2) {
		String time = "";

		try {
			if (date2 == null || date2.length() == 0) {
				date2 = getCurrentDateTime();
			}

			Date d1 = parseDateWithPattern(date2, DATE_TIME_PATTERN);
			Date d2 = parseDateWithPattern(date1, DATE_TIME_PATTERN);

			long diff = d1.getTime() - d2.getTime();// 这样得到的差值是毫秒级别
			StringBuffer sb = new StringBuffer();
			// This holds the remainder under one day in milliseconds, and hours below likewise
			// holds the remainder under one hour.
			long days = diff % (1000 * 60 * 60 * 24);
			int day = (int) Math.floor(diff / (1000 * 60 * 60 * 24));// 天数
			if (day > 0)
				sb.append(day).append("天");
			long hours = days % (1000 * 60 * 60);
			int hour = (int) Math.floor(days / (1000 * 60 * 60));// 小时
			if (hour > 0)
				sb.append(hour).append("小时");
			// Integer division runs before Math.ceil, so the minute count is truncated, and zero
			// parts are left out. One day, 2 hours, 5 minutes and 30 seconds gives 1天2小时5分钟; 90
			// seconds gives 1分钟; a gap under a minute, or a negative one, gives an empty string.
			int minute = (int) Math.ceil(hours / (1000 * 60));// 分钟
			if (minute > 0)
				sb.append(minute).append("分钟");
			time = sb.toString();

		} catch (Exception e) {
		}

		return time;
	}

	/**
	 * Gives the same text as formatElapsed for the same arguments, since the two bodies match step
	 * for step.
	 */
	public static String formatElapsedTime(String date1, String date2) {
		String time = "";

		try {
			if (date2 == null || date2.length() == 0) {
				date2 = getCurrentDateTime();
			}

			Date d1 = parseDateWithPattern(date2, DATE_TIME_PATTERN);
			Date d2 = parseDateWithPattern(date1, DATE_TIME_PATTERN);

			long diff = d1.getTime() - d2.getTime();// 这样得到的差值是毫秒级别
			StringBuffer sb = new StringBuffer();
			long days = diff % (1000 * 60 * 60 * 24);
			int day = (int) Math.floor(diff / (1000 * 60 * 60 * 24));// 天数
			if (day > 0)
				sb.append(day).append("天");
			long hours = days % (1000 * 60 * 60);
			int hour = (int) Math.floor(days / (1000 * 60 * 60));// 小时
			if (hour > 0)
				sb.append(hour).append("小时");
			int minute = (int) Math.ceil(hours / (1000 * 60));// 分钟
			if (minute > 0)
				sb.append(minute).append("分钟");
			time = sb.toString();

		} catch (Exception e) {
		}

		return time;
	}

	public static String getRelativeTime(String dateTime) {
		return getRelativeTimeText(dateTime, DATE_TIME_PATTERN);
	}

	public static String getRelativeTimeText(String dateTime, String format) {
		Calendar c = Calendar.getInstance();
		Date d = parseDateWithPattern(dateTime, format);
		c.setTime(d);

		Calendar c1 = Calendar.getInstance();
		long diff = c1.getTimeInMillis() - c.getTimeInMillis();
		int seconds = (int) Math.floor(diff / 1000);
		int minutes = (int) Math.floor(seconds / 60);
		int hours = (int) Math.floor(seconds / (60 * 60));

		String result = "";
		// Buckets are checked in order. Under a minute gives 刚刚, and under an hour gives N分钟前, so
		// 45 minutes ago gives 45分钟前. Next the same calendar date gives 今天 HH:mm and the previous
		// one 昨天 HH:mm. After that comes month and day without a year, and last the full year,
		// month and day.
		if (minutes == 0) {
			result = "刚刚";
		} else if (hours == 0) {
			result = minutes + "分钟前";
		} else if (formatCalendarDate(c1).equals(formatCalendarDate(c))) {
			result = "今天" + " "
					+ padLeft(c.get(Calendar.HOUR_OF_DAY) + "", '0', 2) + ":"
					+ padLeft(c.get(Calendar.MINUTE) + "", '0', 2);
		} else {
			// 查看是否昨天
			c1.add(Calendar.DATE, -1);
			if (formatCalendarDate(c1).equals(formatCalendarDate(c))) {
				result = "昨天" + " "
						+ padLeft(c.get(Calendar.HOUR_OF_DAY) + "", '0', 2)
						+ ":"
						+ padLeft(c.get(Calendar.MINUTE) + "", '0', 2);
			} else {
				// c1 is still one day back from the yesterday test, so the same-year check
				// compares against yesterday's year.
				boolean now_year = c1.get(Calendar.YEAR) == c.get(Calendar.YEAR);
				if (now_year) { // 年内
					result = c.get(Calendar.MONTH) + 1 + "月"
							+ c.get(Calendar.DAY_OF_MONTH) + "日"
							+ " "
							+ padLeft(c.get(Calendar.HOUR_OF_DAY) + "", '0', 2)
							+ ":"
							+ padLeft(c.get(Calendar.MINUTE) + "", '0', 2);
				} else {
					result = c.get(Calendar.YEAR) + "年"
							+ (c.get(Calendar.MONTH) + 1) + "月"
							+ c.get(Calendar.DAY_OF_MONTH) + "日"
							+ " "
							+ padLeft(c.get(Calendar.HOUR_OF_DAY) + "", '0', 2)
							+ ":"
							+ padLeft(c.get(Calendar.MINUTE) + "", '0', 2);
				}
			}
		}
		return result;
	}

	/**
	 * Prepends chat until the string reaches len, so 7 with len 2 gives 07. A longer string is
	 * returned as it is, and null gives null.
	 */
	private static String padLeft(String targetStr, char chat, int len) {
		String result = null;
		if (targetStr == null) {
			result = null;
		} else if (targetStr.length() < len) {
			result = targetStr;
			for (int i = 0; i < len - targetStr.length(); i++) {
				result = chat + result;
			}
		} else {
			result = targetStr;
		}
		return result;
	}

	public static String getMonthEndDateTime(String maxDate) {
		Calendar c = parseCalendarDate(maxDate);
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		month++;
		if (month == 13) {
			month = 1;
			year++;
		}
		// Uses the same month-end step as getLastDayOfMonth and appends the last second of that
		// day.
		return addDays(year + "-" + month + "-01", -1) + " 23:59:59";
	}

	/**
	 * 获得系统时间 单位毫秒
	 */
	public static long getCurrentTimeMillis() {
		Date date = new Date();
		return date.getTime();
	}

	/**
	 * 对时间取整到最近的15分钟
	 * 
	 * @param inputTime
	 *            取整时间
	 */
	public static String roundToQuarterHour(String inputTime) {
		String roundTime = "";

		String[] strArray = inputTime.split(":");
		// Only the hour and minute fields are read, so seconds are dropped. Input without a colon
		// throws ArrayIndexOutOfBoundsException, and a minute above 59 matches no band and is
		// kept.
		String minuteStr = strArray[1].toString();
		int minute = Integer.valueOf(minuteStr);
		// Each 15-minute band splits on the halved minute: 7 gives 00, 8 gives 15, 23 gives 15, 24
		// gives 30, and 10:54 gives 11:00.
		if (minute >= 0 && minute <= 15) {
			if ((minute / 2) > 3) {
				minuteStr = "15";
			} else {
				minuteStr = "00";
			}
		} else if (minute > 15 && minute <= 30) {
			if ((minute / 2) > 11) {
				minuteStr = "30";
			} else {
				minuteStr = "15";
			}
		} else if (minute > 30 && minute <= 45) {
			if ((minute / 2) > 18) {
				minuteStr = "45";
			} else {
				minuteStr = "30";
			}
		} else if (minute > 45 && minute <= 59) {
			if ((minute / 2) > 26) {
				minuteStr = "00";
				// The hour rolls over modulo 24 and is padded only here, so 23:53 gives 00:00,
				// while 9:05 keeps its unpadded hour as 9:00.
				strArray[0] = String.format("%02d", (Integer.parseInt(strArray[0]) + 1) % 24);
			} else {
				minuteStr = "45";
			}
		}

		roundTime = strArray[0] + ":" + minuteStr;
		return roundTime;
	}

	/**
	 * 时间戳转换为“yyyy-MM-dd HH:mm:ss”格式的时间字符串
	 *
	 * @param timestamp
	 *            时间戳
	 */
	public static String formatTimestamp(long timestamp) {
		// The timestamp is epoch milliseconds, formatted in the default time zone.
		Date date = new Date(timestamp);
		return new SimpleDateFormat(DATE_TIME_PATTERN).format(date);
	}

	/**
	 * 规范日期字符串格式
	 *
	 * @param date
	 *            日期字符串
	 * @param format
	 *            日期字符串格式
	 */
	public static String normalizeDate(String date, String format) {
		// Parses and reformats with the same pattern, so unpadded fields come back padded.
		return formatDate(parseDateWithPattern(date, format), format);
	}

	/**
	 * 格式化
	 *
	 * @param dateTime
	 *            毫秒时间戳
	 * @return String
	 */
	public static String formatFriendlyDate(long dateTime) {
		// Counts whole 24-hour periods since dateTime, not calendar days, and treats a future time
		// as 0. Something 20 hours ago gives only the time even if it fell yesterday, and 30 hours
		// ago gives 昨天.
		int days = (int) ((System.currentTimeMillis() - dateTime) / (1000 * 3600 * 24));
		String result;

		switch (days < 0 ? 0 : days) {

			case 0:
				// Characters 10 to 15 of yyyy-MM-dd HH:mm:ss are the space and HH:mm, so the
				// result keeps a leading space.
				result = formatTimestamp(dateTime).substring(10, 16);
				break;

			case 1:
				result = "昨天";
				break;

			default:
				// Parsing with yyyy-MM-dd reads the leading date and ignores the time after it;
				// the hyphens then become dots.
				result = normalizeDate(formatTimestamp(dateTime), "yyyy-MM-dd").replace("-", ".");
				break;

		}

		return result;
	}

	/**
	 * yyyyMMdd转化为yyyy.MM.dd 20130808 转化成 2013.08.08
	 */
	public static String toDotDate(String input_str) {
		// There is no length check, so input shorter than eight characters throws
		// StringIndexOutOfBoundsException.
		String year_String = input_str.substring(0, 4);
		String month_String = input_str.substring(4, 6);
		String day_String = input_str.substring(6, 8);
		return year_String + "." + month_String + "." + day_String;
	}
}
