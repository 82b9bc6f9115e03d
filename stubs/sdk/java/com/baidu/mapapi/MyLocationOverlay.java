// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: the layer
// that marks the device's position. While enabled it hears Android's location (through its own
// MKLocationManager) and draws a dot at the latest fix. There is no compass: the stand-in reads no
// sensor, so enableCompass reports false.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

public class MyLocationOverlay extends Overlay {
	private final MapView mapView;
	private final MKLocationManager locationManager;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GeoPoint myLocation;
	private final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			myLocation = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			mapView.invalidate();
		}
	};

	public MyLocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		this.locationManager = new MKLocationManager(context);
		paint.setColor(Color.rgb(0x20, 0x60, 0xE0));
	}

	public boolean enableMyLocation() {
		return locationManager.requestLocationUpdates(listener);
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(listener);
		myLocation = null;
		mapView.invalidate();
	}

	public boolean enableCompass() {
		return false;
	}

	public void disableCompass() {
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (myLocation != null) {
			Point at = mapView.getProjection().toPixels(myLocation, null);
			canvas.drawCircle(at.x, at.y, 8, paint);
		}
	}
}
