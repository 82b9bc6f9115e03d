// Stand-in for Umeng analytics (com.umeng.analytics), absent and served by no registry: it would
// count the time spent on each screen for the maker's statistics. Nothing is counted or sent, and
// nothing the app can see changes.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
