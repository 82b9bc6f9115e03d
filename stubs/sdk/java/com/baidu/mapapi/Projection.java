// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: turns map
// points into pixels of a MapView and back. The world is a Mercator square 256 * 2^zoom pixels
// wide, with the map's centre in the middle of the view.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	public Point toPixels(GeoPoint point, Point out) {
		if (out == null) {
			out = new Point();
		}
		double size = worldSize();
		GeoPoint center = mapView.getMapCenter();
		double x = worldX(point, size) - worldX(center, size) + mapView.getWidth() / 2.0;
		double y = worldY(point, size) - worldY(center, size) + mapView.getHeight() / 2.0;
		out.set((int) Math.round(x), (int) Math.round(y));
		return out;
	}

	GeoPoint fromPixels(float x, float y) {
		double size = worldSize();
		GeoPoint center = mapView.getMapCenter();
		double worldX = worldX(center, size) + x - mapView.getWidth() / 2.0;
		double worldY = worldY(center, size) + y - mapView.getHeight() / 2.0;
		double longitude = worldX / size * 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size))));
		return new GeoPoint((int) Math.round(latitude * 1E6), (int) Math.round(longitude * 1E6));
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, mapView.getZoomLevel());
	}

	private static double worldX(GeoPoint point, double size) {
		return (point.getLongitudeE6() / 1E6 + 180.0) / 360.0 * size;
	}

	private static double worldY(GeoPoint point, double size) {
		double latitude = Math.toRadians(point.getLatitudeE6() / 1E6);
		return (1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2 * size;
	}
}
