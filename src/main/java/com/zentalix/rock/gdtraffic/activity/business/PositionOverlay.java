package com.zentalix.rock.gdtraffic.activity.business;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.zentalix.rock.gdtraffic.activity.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay with one marker for the current gas station or parking lot on its info page. The map
 * is centred on it; a tap shows its name in the page's popup.
 */
abstract class PositionOverlay extends ItemizedOverlay<OverlayItem> {
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

	private final MapView mapView;

	PositionOverlay(Drawable marker, MapView mapView, double latitude, double longitude, String name) {
		super(boundCenterBottom(marker));
		this.mapView = mapView;
		// 没有坐标（-1）的地点不标注，地图保持默认位置
		if (-1 != latitude) {
			GeoPoint point = new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
			mGeoList.add(new OverlayItem(point, "", name));
			mapView.getController().setZoom(15);
			mapView.getController().setCenter(point);
		}
		populate();
	}

	/** The page's popup, made after this overlay. */
	protected abstract View popView();

	@Override
	protected OverlayItem createItem(int i) {
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	@Override
	protected boolean onTap(int i) {
		setFocus(mGeoList.get(i));
		GeoPoint pt = mGeoList.get(i).getPoint();
		// 更新气泡位置,并使之显示
		mapView.updateViewLayout(popView(),
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, pt,
						MapView.LayoutParams.BOTTOM_CENTER));
		popView().setVisibility(View.VISIBLE);
		TextView popviewTV = (TextView) popView().findViewById(R.id.pop_name);
		popviewTV.setText(mGeoList.get(i).getSnippet());
		return true;
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		// 消去弹出的气泡
		popView().setVisibility(View.GONE);
		return super.onTap(geoPoint, mapView);
	}
}
