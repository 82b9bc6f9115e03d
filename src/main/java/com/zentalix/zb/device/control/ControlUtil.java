package com.zentalix.zb.device.control;

/**
 * The PTZ (pan/tilt/zoom) switches of the camera being played.
 */
public class ControlUtil {
	/** Whether PTZ commands go over the RTSP session. */
	public static boolean usePtzRtsp;
	/** Whether the user may steer the camera. */
	public static boolean enablePtz;
}
