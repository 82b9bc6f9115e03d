// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: the map
// SDK's location service, got from BMapManager.getLocationManager(). It hands each listener on to
// Android's LocationManager (GPS provider, main looper), so a position the host sets there (e.g.
// Robolectric's ShadowLocationManager) reaches the listener; a position the host already knows is
// handed over on registration. Fixes reach the listeners only while the owning BMapManager is
// started.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {
	private final LocationManager locationManager;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> listeners =
			new HashMap<LocationListener, android.location.LocationListener>();
	private long minTimeMillis = 0;
	boolean started = true;

	MKLocationManager(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The intervals, in seconds, between fixes; Android is asked for none oftener than the shorter. */
	public boolean setNotifyInternal(int firstSeconds, int secondSeconds) {
		minTimeMillis = Math.min(firstSeconds, secondSeconds) * 1000L;
		return true;
	}

	public boolean requestLocationUpdates(final LocationListener listener) {
		if (listener == null || listeners.containsKey(listener)) {
			return false;
		}
		final android.location.LocationListener handOn = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (started) {
					listener.onLocationChanged(location);
				}
			}
		};
		listeners.put(listener, handOn);
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMillis, 0f, handOn,
					Looper.getMainLooper());
			final Location known = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (known != null) {
				mainHandler.post(new Runnable() {
					public void run() {
						if (listeners.get(listener) == handOn) {
							handOn.onLocationChanged(known);
						}
					}
				});
			}
			return true;
		} catch (RuntimeException e) {
			// No GPS provider or no permission: the listener hears nothing.
			Log.w("MKLocationManager", "no location updates: " + e);
			return false;
		}
	}

	public boolean removeUpdates(LocationListener listener) {
		android.location.LocationListener handOn = listeners.remove(listener);
		if (handOn != null) {
			locationManager.removeUpdates(handOn);
		}
		return handOn != null;
	}

	void removeAll() {
		for (android.location.LocationListener handOn : listeners.values()) {
			locationManager.removeUpdates(handOn);
		}
		listeners.clear();
	}
}
