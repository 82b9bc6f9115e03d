// Stand-in for the Baidu map SDK (com.baidu.mapapi), absent and served by no registry: a layer of
// markers. The subclass gives the items (size/createItem, read by populate); every item is drawn
// with the default marker, bottom centre on its point, the focused one last. A tap inside a
// marker goes to onTap(index) of the topmost marker hit.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** Side in pixels of a marker that has no size of its own. */
	private static final int DEFAULT_MARKER_SIZE = 32;

	private final Drawable defaultMarker;
	private final List<Item> items = new ArrayList<Item>();
	private Item focus;

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	/** Sets the bounds of the marker so that (0, 0) is the middle of its bottom edge. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int width = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : DEFAULT_MARKER_SIZE;
		int height = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : DEFAULT_MARKER_SIZE;
		marker.setBounds(-width / 2, -height, width - width / 2, 0);
		return marker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Rebuilds the items from size() and createItem(int). */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
		if (!items.contains(focus)) {
			focus = null;
		}
	}

	public final Item getItem(int position) {
		return items.get(position);
	}

	public void setFocus(Item item) {
		focus = item;
	}

	/** Called with the index of the marker tapped; returns true when the tap was handled. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(point, null);
		Point at = new Point();
		for (int i = items.size() - 1; i >= 0; i--) {
			projection.toPixels(items.get(i).getPoint(), at);
			Rect bounds = defaultMarker.copyBounds();
			bounds.offset(at.x, at.y);
			if (bounds.contains(tap.x, tap.y)) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		for (Item item : items) {
			if (item != focus) {
				drawMarker(canvas, projection, item);
			}
		}
		if (focus != null) {
			drawMarker(canvas, projection, focus);
		}
	}

	private void drawMarker(Canvas canvas, Projection projection, Item item) {
		Point at = projection.toPixels(item.getPoint(), null);
		canvas.save();
		canvas.translate(at.x, at.y);
		defaultMarker.draw(canvas);
		canvas.restore();
	}
}
