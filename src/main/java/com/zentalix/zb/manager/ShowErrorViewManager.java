/*
 * Singleton keeping one shake animation built from the display density; showErrorView builds it on
 * first use if inits was not called.
 */
package com.zentalix.zb.manager;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Marks an invalid input field: it takes the focus and shakes sideways.
 */
public class ShowErrorViewManager {
	private static ShowErrorViewManager instance;

	private Animation shake;

	public static synchronized ShowErrorViewManager getInstance() {
		if (instance == null) {
			instance = new ShowErrorViewManager();
		}
		return instance;
	}

	public void inits(Context context) {
		// 8 dp in pixels, for example 16 px at density 2.
		float offset = 8 * context.getResources().getDisplayMetrics().density;
		shake = new TranslateAnimation(0, offset, 0, 0);
		shake.setDuration(500);
		// Four back-and-forth swings within 500 ms.
		shake.setInterpolator(new CycleInterpolator(4));
	}

	public void showErrorView(View view) {
		view.requestFocus();
		if (shake == null) {
			inits(view.getContext());
		}
		view.startAnimation(shake);
	}
}
