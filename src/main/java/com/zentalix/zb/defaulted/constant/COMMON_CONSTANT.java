package com.zentalix.zb.defaulted.constant;

/**
 * Values shared by the framework and the screens.
 */
public class COMMON_CONSTANT {

	/** Set once the base-info lookup has fallen back to the server's IP address. */
	public static boolean USE_IP = false;
}
