/*
 * Singleton wrapping the system Vibrator; each enabled call vibrates for 300 ms.
 */
package com.zentalix.zb.manager;

import android.content.Context;
import android.os.Vibrator;

/**
 * A short vibration on errors, only while vibration is enabled.
 */
public class VibratorManeger {
	private static final long DURATION_MS = 300;
	private static VibratorManeger instance;

	private Vibrator vibrator;
	/**
	 * False by default, so nothing vibrates before the setting is applied.
	 */
	private boolean vibratorAble;

	public static synchronized VibratorManeger getInstance() {
		if (instance == null) {
			instance = new VibratorManeger();
		}
		return instance;
	}

	public void inits(Context context) {
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void setVibratorAble(boolean vibratorAble) {
		this.vibratorAble = vibratorAble;
	}

	public void vibratorExecute(Context context) {
		if (!vibratorAble) {
			return;
		}
		// Falls back to a lookup through the caller's context when inits was never called.
		Vibrator v = vibrator != null ? vibrator : (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(DURATION_MS);
	}
}
