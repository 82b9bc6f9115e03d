/*
 * Shows the gas station stored as the current one in DataCache, with its details, a button to call
 * its phone and a map. onCreate fills the text views from that cached response and sets up the
 * call button, then calls initDatas. initDatas prepares the map manager kept in the application
 * object, the map view, a marker overlay, a hidden popup view, and a location overlay with its
 * listener. onResume and onPause then switch location updates, the location layer, the compass and
 * the manager on and off, so initDatas must run before the first onResume.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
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
import com.zentalix.zb.http.vo.GetgasstationResp;

public class ShowGasstationInfo extends SuperBMapTopTitleActivity {
	public static ShowGasstationInfo context;
	
	 /**
	  * Static, so each new instance's initDatas replaces the view seen by every instance; mMapView
	  * below behaves the same way.
	  */
	 static View mPopView = null;	
	 int  iZoom = 0;
	 static MapView mMapView = null;
	 GeoPoint defaultPosition;
	 /**
	  * Latest device position, replaced on each non-null fix that mLocationListener receives.
	  */
	 GeoPoint myPosition;
	 LocationListener mLocationListener = null;
	 MyLocationOverlay mLocationOverlay = null;
	 
	 private Button btn_gasstation_phone;
	 
	 /**
	  * Read once in onCreate; the visibility check and the dial URI both use this value.
	  */
	 private String gasstation_phone;
	 
	 protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_gasstations_info_r);
		super.initConfig("加油站详情", true, "", false, "");

		GetgasstationResp gasstationResp = DataCache.getInstance().getCurrentGasstationResp();
		gasstation_phone = gasstationResp.getPhone();
		
		((TextView) findViewById(R.id.text_title)).setText(gasstationResp.getTitle());
		((TextView) findViewById(R.id.text_area)).setText(gasstationResp.getArea());
		((TextView) findViewById(R.id.text_address)).setText(gasstationResp.getAddress());
		((TextView) findViewById(R.id.text_name)).setText(gasstationResp.getName());
		
		// The Java literal "\\\\r" is the regex \\r, which matches a literal backslash followed by
		// r, not a carriage return, so the four characters A, backslash, r, B display as the two
		// lines "A" and "B".
		String content=gasstationResp.getDescription().replaceAll("\\\\r", "\r\n");
		((TextView) findViewById(R.id.text_description)).setText(content);
		((TextView) findViewById(R.id.text_phone)).setText(gasstationResp.getPhone());
		((TextView) findViewById(R.id.text_company)).setText(gasstationResp.getCompany());
		// 加入拨打电话功能
		btn_gasstation_phone = (Button) findViewById(R.id.btn_gasstation_phone);
		// A null or empty number hides the button; INVISIBLE keeps its space in the layout, and an
		// invisible view receives no clicks, so the listener set below does not fire for it.
		if (gasstation_phone == null || "".equals(gasstation_phone)) {
			btn_gasstation_phone.setVisibility(View.INVISIBLE);
		}
		btn_gasstation_phone.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A tap only opens the confirmation dialog, and the call starts from this dialog
				// listener; ACTION_CALL dials without showing the dialer and needs the CALL_PHONE
				// permission.
				DialogInterface.OnClickListener listenerCall = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse("tel:" + gasstation_phone);
						Intent intent = new Intent(Intent.ACTION_CALL, uri);
						startActivity(intent);
					}
				};
				showConfirmDialog("温馨提示", "是否呼叫加油站电话(" + gasstation_phone + ")?", listenerCall);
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
	
	/**
	 * Rebuilds Spannable text so that each URLSpan's range carries a MyURLSpan holding the same
	 * URL; clearSpans also drops every other span, and text that is not Spannable is left as it
	 * is.
	 */
	private void setUrlClick(TextView tv) {
		 tv.setMovementMethod(LinkMovementMethod.getInstance());
		 CharSequence text = tv.getText();
		 if (text instanceof Spannable) {
		   int end = text.length();
		   Spannable sp = (Spannable) tv.getText();
		   URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
		   SpannableStringBuilder style = new SpannableStringBuilder(text);
		   style.clearSpans();// should clear old spans
		   for (URLSpan url : urls) {
		    MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
		    style.setSpan(myURLSpan, sp.getSpanStart(url),
		      sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		   }
		   tv.setText(style);
		  }
	}
	private class MyURLSpan extends ClickableSpan { 
		 
		   private String mUrl; 
		 
		   MyURLSpan(String url) { 
		    mUrl = url; 
		   } 
		 
		   @Override 
		   public void onClick(View widget) { 
		 
		   } 
    }
	private void initDatas()
	   {
	    
		RockApplication app = (RockApplication)this.getApplication();
		// The manager is stored on the application object, so it is created and initialised with
		// the app key only the first time any screen needs it, and later screens reuse it.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(this.getApplication());
			app.mBMapMan.init(app.mStrKey,
					new RockApplication.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);
		mMapView = (MapView) findViewById(R.id.bmap_view);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);
		// Degrees are multiplied by 1E6 and truncated to the integer microdegrees GeoPoint takes;
		// for example 1.5 degrees becomes 1500000.
		defaultPosition = new GeoPoint((int) (24.305802 * 1E6),
				(int) (116.126642 * 1E6));
		mMapView.getController().setCenter(defaultPosition);
		Drawable marker = getResources().getDrawable(R.drawable.pin_red);
		// A Drawable starts with empty bounds and draws nothing, so this gives the marker its
		// natural size anchored at (0,0).
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		ShowGasStationPosition overitem = new ShowGasStationPosition(marker, this);
		mMapView.getOverlays().add(overitem);
		
		// Inflated without a parent, attached to the map's top left with no geo point, then hidden
		// until something shows it.
		mPopView = super.getLayoutInflater().inflate(R.layout.a_show_popupview_l,
				null);
		mMapView.addView(mPopView,
				new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, null,
						MapView.LayoutParams.TOP_LEFT));
		mPopView.setVisibility(View.GONE);
		iZoom = mMapView.getZoomLevel();

		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mLocationOverlay);
		// This listener only records the position, and it gets fixes only after onResume registers
		// it.
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					myPosition = new GeoPoint(
							(int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));

				}
			}
		};
	    }
	 
	    /**
	     * Removes the same listener instance that onResume registered, and stops the manager, so
	     * no updates arrive while paused.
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
		 * Starts the manager here too, although initDatas already started it on the first pass.
		 */
		@Override
		protected void onResume() {
			RockApplication app = (RockApplication) this.getApplication();
			app.mBMapMan.getLocationManager().requestLocationUpdates(
					mLocationListener);
			// 打开定位图层
			mLocationOverlay.enableMyLocation();
			mLocationOverlay.enableCompass();
			app.mBMapMan.start();
			super.onResume();
		}

}
