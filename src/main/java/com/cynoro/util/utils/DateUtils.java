package com.cynoro.util.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Date formatting.
 */
public final class DateUtils {

	private DateUtils() {}

	/**
	 * @param calendar The date, or null
	 * @return The date and time as "yyyy-MM-dd HH:mm:ss", or null for null
	 */
	public static String toString(Calendar calendar) {
		if (calendar == null)
			return null;
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
	}

}
