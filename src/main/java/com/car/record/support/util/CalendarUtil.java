/*
 * Wraps one Calendar in a public field and renders its year, month and day as unpadded hyphen text
 * or as Chinese 年月日 text. The String constructor fills the field through parseCalendar.
 * toYmdString does the same parse and format in one static call, with no instance needed.
 */
package com.car.record.support.util;

import java.text.ParseException;
import java.util.Calendar;

public class CalendarUtil {
	public Calendar calendar;

	public CalendarUtil(Calendar c) {
		calendar = c;
	}
	
	/**
	 * A string that ISO8601DateParser cannot parse leaves calendar null, since parseCalendar
	 * prints the stack trace and returns null.
	 */
	public CalendarUtil(String iso8601Date) {
		calendar = parseCalendar(iso8601Date);
	}

	public String getYear() {
		return calendar.get(Calendar.YEAR)+"";
	}

	public String getMonthDay() {
		// Calendar months start at 0, hence the +1; nothing is zero-padded, so the fifth of March
		// gives 3-5.
		return (calendar.get(Calendar.MONTH) + 1) + "-"
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	public String getChineseMonthDay() {
		return (calendar.get(Calendar.MONTH) + 1) + "月"
				+ calendar.get(Calendar.DAY_OF_MONTH) + "日";
	}

	public String getYearMonthDay() {
		return getYear() + "-" + getMonthDay();
	}
	

	public String getChineseYearMonthDay() {
		return getYear() + "年" + getChineseMonthDay();
	}
	
	public  Calendar parseCalendar(String iso8601Date) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(ISO8601DateParser.parse(iso8601Date));
			return c;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static String toYmdString(String iso8601Date){
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(ISO8601DateParser.parse(iso8601Date));
			return  c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
					+ c.get(Calendar.DAY_OF_MONTH);
			
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		
	}

}
