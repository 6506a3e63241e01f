package com.weltavex.util;

public class StringUtil {

	/**
	 * True for null and for the empty text.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.isEmpty();
	}

	/**
	 * The value, or defaultValue when the value is null or empty.
	 */
	public static String getString(String value, String defaultValue) {
		return isEmpty(value) ? defaultValue : value;
	}
}
