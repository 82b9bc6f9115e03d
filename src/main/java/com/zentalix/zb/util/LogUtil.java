/*
 * Thin wrappers over android.util.Log that tag each line with the simple class name and turn any
 * message, null included, into text.
 */
package com.zentalix.zb.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;
import android.widget.Toast;

/**
 * Logging under the caller's simple class name.
 */
public class LogUtil {

	public static void info(Class<?> c, Object msg) {
		Log.i(c.getSimpleName(), String.valueOf(msg));
	}

	public static void debug(Class<?> c, Object msg) {
		Log.d(c.getSimpleName(), String.valueOf(msg));
	}

	/**
	 * Logs the text and, in a debuggable build, shows it as a toast too.
	 */
	public static void logByToolTipText(Context context, String msg) {
		Log.d(context.getClass().getSimpleName(), msg);
		// The debuggable flag comes from the installed app's manifest, so non-debuggable builds
		// only log.
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}
}
