package com.zentalix.rock.gdtraffic.activity.business;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.http.vo.GetparkinglotResp;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay with one marker for the current parking lot of DataCache on ShowParkinglotInfo. The map is
 * centred on it; a tap shows its name in the popup.
 */
class ShowParkinglotPosition extends ItemizedOverlay<OverlayItem> {
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

	public ShowParkinglotPosition(Drawable marker, Context context) {
		super(boundCenterBottom(marker));

		GetparkinglotResp vo = DataCache.getInstance().getCurrentParkinglotResp();
		// 没有坐标（-1）的停车场不标注，地图保持默认位置
		if (-1 != vo.getLatitude()) {
			GeoPoint point = new GeoPoint((int) (vo.getLatitude() * 1E6),
					(int) (vo.getLongitude() * 1E6));
			mGeoList.add(new OverlayItem(point, "", vo.getName()));
			ShowParkinglotInfo.mMapView.getController().setZoom(15);
			ShowParkinglotInfo.mMapView.getController().setCenter(point);
		}
		populate();
	}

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
		ShowParkinglotInfo.mMapView.updateViewLayout(ShowParkinglotInfo.mPopView,
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, pt,
						MapView.LayoutParams.BOTTOM_CENTER));
		ShowParkinglotInfo.mPopView.setVisibility(View.VISIBLE);
		TextView popviewTV = (TextView) ShowParkinglotInfo.mPopView.findViewById(R.id.pop_name);
		popviewTV.setText(mGeoList.get(i).getSnippet());
		return true;
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		// 消去弹出的气泡
		ShowParkinglotInfo.mPopView.setVisibility(View.GONE);
		return super.onTap(geoPoint, mapView);
	}
}
