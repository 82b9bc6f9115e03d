// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: a layer of
// a MapView. The map view draws its overlays in order over its placeholder map and offers a tap
// to them, topmost first, until one takes it.
package com.baidu.mapapi;

import android.graphics.Canvas;

public class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** Returns true when this layer took the tap. */
	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}
