// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: the
// Activity that holds MapViews. initMapActivity ties it to the started BMapManager.
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	public boolean initMapActivity(BMapManager manager) {
		return manager != null;
	}

	protected abstract boolean isRouteDisplayed();
}
