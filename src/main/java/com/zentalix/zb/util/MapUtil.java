/*
 * Reads map values as text; a missing key and a null value both give an empty string.
 */
package com.zentalix.zb.util;

import java.util.Map;

public class MapUtil {

	/**
	 * The value under key as text; "" when the key holds nothing.
	 */
	public static String getString(Map<String, Object> map, String key) {
		Object value = map.get(key);
		return value == null ? "" : value.toString();
	}
}
