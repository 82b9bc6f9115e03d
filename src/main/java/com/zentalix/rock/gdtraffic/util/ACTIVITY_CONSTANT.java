/*
 * Holds a mutable default-user flag and four string constants, each equal to its own name.
 */
package com.zentalix.rock.gdtraffic.util;

public class ACTIVITY_CONSTANT {

	public static boolean isDefaultUser = true;

	public static final String USER_OPEARTOR = "USER_OPEARTOR";
	public static final String USER_PROVINCE = "USER_PROVINCE";
	public static final String USER_CITY = "USER_CITY";
	public static final String USER_CITY_ID = "USER_CITY_ID";
}
