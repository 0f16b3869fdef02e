package com.cynoro.util.utils;

import java.util.Calendar;

/**
 * Calendar factory methods.
 */
public final class CalendarUtils {

	private CalendarUtils() {}

	/**
	 * @return The current time
	 */
	public static Calendar getCalendar() {
		return Calendar.getInstance();
	}

	/**
	 * @param millis Milliseconds since the epoch
	 * @return That time
	 */
	public static Calendar getCalendar(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return calendar;
	}

}
