/*
 * Returns a new random UUID as its standard hyphenated string.
 */
package com.zentalix.zb.util;

import java.util.UUID;

public class UUIDUtil {

	public static String uuid_Format() {
		return UUID.randomUUID().toString();
	}
}
