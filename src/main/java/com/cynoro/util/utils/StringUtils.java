package com.cynoro.util.utils;

/**
 * String checks.
 */
public final class StringUtils {

	private StringUtils() {}

	/**
	 * @return true for null or ""
	 */
	public static boolean emptyOrNull(String value) {
		return (value == null) || (value.length() == 0);
	}

}
