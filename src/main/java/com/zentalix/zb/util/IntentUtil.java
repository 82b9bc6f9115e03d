/*
 * Every overload ends in one of two starts: a plain startActivity, which keeps the caller on the
 * back stack unless finishCurrent is true, or a start into a cleared task, which always finishes
 * the caller.
 */
package com.zentalix.zb.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens screens. The extras go on the intent as they are; the forms without a Bundle hand the
 * caller's class name as "from", which the screens opened that way read.
 */
public class IntentUtil {

	public static void switchIntent(Activity activity, Class<?> target) {
		switchIntent(activity, target, fromBundle(activity));
	}

	public static void switchIntent(Activity activity, Class<?> target, Bundle bundle) {
		Intent intent = new Intent(activity, target);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * finishCurrent closes the calling screen once the target is started.
	 */
	public static void switchIntent(Activity activity, Class<?> target, boolean finishCurrent) {
		switchIntent(activity, target);
		if (finishCurrent) {
			// Runs after startActivity, so the new screen is already requested when this one
			// closes.
			activity.finish();
		}
	}

	public static void switchIntentClearAllActivityCache(Activity activity, Class<?> target) {
		switchIntentClearAllActivityCache(activity, target, fromBundle(activity));
	}

	public static void switchIntentClearAllActivityCache(Activity activity, Class<?> target, Bundle bundle) {
		// An empty intent, so only the bundle's extras reach the target.
		switchIntentClearAllActivityCache(activity, target, bundle, new Intent());
	}

	/**
	 * Starts the target in a cleared task, so every screen opened before it is closed, and closes
	 * the caller. The target's intent is built from the given one (its extras and action carry
	 * over), with the bundle's extras put over them.
	 */
	public static void switchIntentClearAllActivityCache(Activity activity, Class<?> target, Bundle bundle,
			Intent current) {
		// Copying leaves the given intent untouched; its data and flags carry over as well.
		Intent intent = new Intent(current);
		intent.setClass(activity, target);
		intent.putExtras(bundle);
		// CLEAR_TASK takes effect only together with NEW_TASK, hence both flags.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	private static Bundle fromBundle(Activity activity) {
		Bundle bundle = new Bundle();
		// The fully qualified class name, not the simple one.
		bundle.putString("from", activity.getClass().getName());
		return bundle;
	}
}
