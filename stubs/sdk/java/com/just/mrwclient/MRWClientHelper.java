// Stand-in for the helper library of the train-ticket client (com.just.mrwclient), another app,
// absent and served by no registry. startMrw asks Android to start that app by intent: its launch
// intent when the package manager knows it, else a MAIN/LAUNCHER intent aimed at its package.
package com.just.mrwclient;

import android.content.Context;
import android.content.Intent;

public class MRWClientHelper {
	/** The train-ticket client's package. */
	public static final String PACKAGE = "com.just.mrwclient";

	private final Context context;

	public MRWClientHelper(Context context) {
		this.context = context;
	}

	public void startMrw() {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(PACKAGE);
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setPackage(PACKAGE);
		}
		context.startActivity(intent);
	}
}
