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
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay with one marker per cached parking lot on BMapGetParkinglotList, the parking-lot twin
 * of GasStationOverItemT. Item index i matches index i of the cached parking lot list.
 */
class GasParkinglotOverItemT extends ItemizedOverlay<OverlayItem> {
	public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

	public GasParkinglotOverItemT(Drawable marker, Context context) {
		super(boundCenterBottom(marker));

		List datas = DataCache.getInstance().getParkinglots().getDatas();
		if (datas != null && !datas.isEmpty()) {
			// 定位到第一个有坐标的停车场
			for (int i = 0; i < datas.size(); i++) {
				GetparkinglotResp defVo = (GetparkinglotResp) datas.get(i);
				if (-1 != defVo.getLatitude()) {
					GeoPoint defGeoPoint = new GeoPoint((int) (defVo.getLatitude() * 1E6),
							(int) (defVo.getLongitude() * 1E6));
					BMapGetParkinglotList.defaultPosition = defGeoPoint;
					BMapGetParkinglotList.mMapView.getController().setZoom(13);
					BMapGetParkinglotList.mMapView.getController().animateTo(defGeoPoint);
					break;
				}
			}
			for (int i = 0; i < datas.size(); i++) {
				GetparkinglotResp vo = (GetparkinglotResp) datas.get(i);
				GeoPoint voGeoPoint = new GeoPoint((int) (vo.getLatitude() * 1E6),
						(int) (vo.getLongitude() * 1E6));
				// The name goes in as the snippet; onTap shows it in the popup.
				mGeoList.add(new OverlayItem(voGeoPoint, "", vo.getName()));
			}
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

	/**
	 * 点击停车场：显示气泡，点击气泡进入停车场详情
	 */
	@Override
	protected boolean onTap(int i) {
		setFocus(mGeoList.get(i));
		GeoPoint pt = mGeoList.get(i).getPoint();

		BMapGetParkinglotList.mMapView.updateViewLayout(
				BMapGetParkinglotList.mPopView,
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, pt,
						MapView.LayoutParams.BOTTOM_CENTER));
		BMapGetParkinglotList.mPopView.setVisibility(View.VISIBLE);
		TextView popviewTV = (TextView) BMapGetParkinglotList.mPopView.findViewById(R.id.pop_name);
		popviewTV.setText(mGeoList.get(i).getSnippet());

		List datas = DataCache.getInstance().getParkinglots().getDatas();
		DataCache.getInstance().setCurrentParkinglotResp((GetparkinglotResp) datas.get(i));

		BMapGetParkinglotList.mPopView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BMapGetParkinglotList.mPopView.setVisibility(View.GONE);
				IntentUtil.switchIntent(BMapGetParkinglotList.context, ShowParkinglotInfo.class);
			}
		});
		return true;
	}

	@Override
	public boolean onTap(GeoPoint geoPoint, MapView mapView) {
		// 消去弹出的气泡
		BMapGetParkinglotList.mPopView.setVisibility(View.GONE);
		return super.onTap(geoPoint, mapView);
	}
}
