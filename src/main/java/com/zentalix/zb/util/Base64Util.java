/*
 * Converts text to and from Base64 through its UTF-8 bytes.
 */
package com.zentalix.zb.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Base64 of UTF-8 text, on one line (as an HTTP Basic authorization value needs).
 */
public class Base64Util {
	private static final Charset UTF8 = Charset.forName("UTF-8");

	public static String getBASE64(String plain) {
		return Base64.encodeToString(plain.getBytes(UTF8), Base64.NO_WRAP);
	}

	public static String getFromBASE64(String base64) {
		// DEFAULT decoding accepts line breaks; malformed input throws IllegalArgumentException.
		return new String(Base64.decode(base64, Base64.DEFAULT), UTF8);
	}
}
