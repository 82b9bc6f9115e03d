/*
 * Shows the parking lot stored as the current one in DataCache, with its details, a call button
 * and a map. onCreate fills the text views from that cached response, sets a background on the
 * title bar's right button, wires the call button, and ends with initDatas. initDatas reuses or
 * creates the map manager on the application object, then sets up the map view, a marker overlay,
 * a hidden popup view and a location overlay with its listener. onResume and onPause switch
 * location updates, the location layer, the compass and the manager on and off.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.zentalix.rock.gdtraffic.abs.SuperBMapTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.RockApplication;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.http.vo.GetparkinglotResp;

public class ShowParkinglotInfo extends SuperBMapTopTitleActivity {
	public static ShowParkinglotInfo context;
	
	static View mPopView = null;
	int iZoom = 0;
	static MapView mMapView = null;
	GeoPoint defaultPosition;
	GeoPoint myPosition;
	LocationListener mLocationListener = null;
	MyLocationOverlay mLocationOverlay = null;

	private Button btn_parking_phone;

	private String parking_phone;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_getparkinglot_info_r);
		super.initConfig("停车场详情", true, "", false, "");

		// top_right comes from the base title bar; only its background changes here.
		top_right.setBackgroundResource(R.drawable.a_xml_top_rightbtn_map_open_handle);
		
		GetparkinglotResp parkingResp = DataCache.getInstance()	.getCurrentParkinglotResp();
		// Read once; the visibility check and the dial URI both use this value.
		parking_phone = parkingResp.getPhone();
		
		((TextView) findViewById(R.id.text_type)).setText(parkingResp.getType());
		((TextView) findViewById(R.id.text_address)).setText(parkingResp.getAddress());
		((TextView) findViewById(R.id.text_name)).setText(parkingResp.getName());

		// Replaces each literal backslash-r pair with a real CRLF, so the four characters A,
		// backslash, r, B show as two lines.
		String content = parkingResp.getDescription().replaceAll("\\\\r","\r\n");
		((TextView) findViewById(R.id.text_description)).setText(content);
		((TextView) findViewById(R.id.text_area)).setText(parkingResp.getArea());
		((TextView) findViewById(R.id.text_phone)).setText(parkingResp.getPhone());

		// 加入拨打电话功能
		btn_parking_phone = (Button) findViewById(R.id.btn_parking_phone);
		// Null and empty both hide the button; INVISIBLE keeps its layout space and receives no
		// clicks.
		if (parking_phone == null || "".equals(parking_phone)) {
			btn_parking_phone.setVisibility(View.INVISIBLE);
		}
		btn_parking_phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button only opens the confirmation dialog; ACTION_CALL dials directly from
				// this listener and needs the CALL_PHONE permission.
				DialogInterface.OnClickListener listenerCall = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("tel:" + parking_phone);
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(intent);
					}
				};
				showConfirmDialog("温馨提示","是否呼叫停车场电话(" + parking_phone + ")?",listenerCall);
			}
		});
		initDatas();
	}

	@Override
	public void topTitleClickHandler() {

	}

	@Override
	public void topRightClickHandler() {
		
	}

	@Override
	public void topLeftClickHandler() {
		this.finish();
	}

	private void initDatas() {

		RockApplication app = (RockApplication) this.getApplication();
		// Built and initialised once per application; later screens reuse the same manager.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(this.getApplication());
			app.mBMapMan.init(app.mStrKey,
					new RockApplication.MyGeneralListener());
		}
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);
		mMapView = (MapView) findViewById(R.id.bmap_view);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);
		// Degrees times 1E6, truncated to integer microdegrees; 1.5 degrees would become 1500000.
		defaultPosition = new GeoPoint((int) (24.305802 * 1E6),(int) (116.126642 * 1E6));
		mMapView.getController().setCenter(defaultPosition);
  
		Drawable marker = getResources().getDrawable(R.drawable.pin_red);
		// Without bounds a Drawable draws nothing, so the marker gets its intrinsic size from
		// (0,0).
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),marker.getIntrinsicHeight());
		ShowParkinglotPosition overitem = new ShowParkinglotPosition(marker, this);
		mMapView.getOverlays().add(overitem);
		// Inflated with no parent, placed at the map's top left with no geo point, then hidden.
		mPopView = super.getLayoutInflater().inflate(R.layout.a_show_popupview_l,null);

		mMapView.addView(mPopView,
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, null,
						MapView.LayoutParams.TOP_LEFT));
		mPopView.setVisibility(View.GONE);
		iZoom = mMapView.getZoomLevel();

		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mLocationOverlay);
		// Only records the latest fix, and it receives fixes once onResume registers it.
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					myPosition = new GeoPoint((int) (location.getLatitude() * 1E6),
							                  (int) (location.getLongitude() * 1E6));

				}
			}
		};

	}

	/**
	 * Unregisters the listener instance that onResume registered and stops the manager.
	 */
	@Override
	protected void onPause() {
		// 关闭路况
		mMapView.setTraffic(false);
		RockApplication app = (RockApplication) this.getApplication();
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		// 关闭定位图层
		mLocationOverlay.disableMyLocation();
		mLocationOverlay.disableCompass();
		app.mBMapMan.stop();
		super.onPause();
	}

	/**
	 * Registers the listener and starts the manager again, even on the first pass after initDatas
	 * started it.
	 */
	@Override
	protected void onResume() {
		RockApplication app = (RockApplication) this.getApplication();
		app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		// 打开定位图层
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass();
		app.mBMapMan.start();
		super.onResume();
	}

}
