/*
 * Formats times as text on a fresh SimpleDateFormat per call, since that class keeps mutable
 * state; Locale.US keeps the digits ASCII.
 */
package com.zentalix.zb.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	/**
	 * Fixed-width, most significant field first, so the text sorts in time order.
	 */
	public static String getFormatString(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(date);
	}

	public static String getyyyyMMddHHmmssSSS() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}
}
