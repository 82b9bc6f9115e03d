// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: the SDK's
// manager. init(key, listener) stands in for the licence server, which cannot be reached: it
// refuses every key, reporting onGetPermissionState(300) and returning false, and nothing lets a
// key pass. start/stop switch the delivery of location fixes; destroy drops all location
// listeners.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	/** The permission state of a refused key. */
	public static final int PERMISSION_KEY_REFUSED = 300;

	private final MKLocationManager locationManager;

	public BMapManager(Context context) {
		locationManager = new MKLocationManager(context);
		locationManager.started = false;
	}

	public boolean init(String key, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(PERMISSION_KEY_REFUSED);
		}
		return false;
	}

	public boolean start() {
		locationManager.started = true;
		return true;
	}

	public boolean stop() {
		locationManager.started = false;
		return true;
	}

	public void destroy() {
		stop();
		locationManager.removeAll();
	}

	public MKLocationManager getLocationManager() {
		return locationManager;
	}
}
