/*
 * Shows gas stations on a Baidu map page with live traffic, a location marker and a city name in
 * the title. onCreate sets the layout, then initDatas builds the title, map, overlays, popup,
 * buttons and location listener, and resetBaseinfo reloads cached data when the application has
 * none. onResume starts the shared map manager, rebuilds the page if the city changed, then
 * registers the listener and enables the location overlay; onPause undoes this and stops the
 * manager. The listener centres the map once per build, and the position button reuses the last
 * fix it stored.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.zentalix.rock.gdtraffic.abs.SuperBMapTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.AppStaticData;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.RockApplication;
import com.zentalix.rock.gdtraffic.activity.SwicthCityPage;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.vo.FindproductlistResp;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;

/**
 * 加油站地图页面
 * 
 */
public class BMapGetGasStationList extends SuperBMapTopTitleActivity {
	
	/**
	 * Static reference to the latest created instance, set before super.onCreate so it is already
	 * assigned while the superclass initializes.
	 */
	public static BMapGetGasStationList context;
	
	//按钮
	private Button positionBtn;  //地理位置
	private Button routineBtn;   //常规车流
	private Button congestionBtn;   //拥挤车流
	
	//地图界面
	public static View mPopView = null;
	/**
	 * Static, so the map and popup are held class-wide; every initDatas call replaces both.
	 */
	public static MapView mMapView = null;
	
	int iZoom = 0;
	/**
	 * Fixed fallback centre in microdegrees, the same units the listener produces by multiplying
	 * degrees by 1E6.
	 */
	public static GeoPoint  defaultPosition;
	LocationListener mLocationListener = null;//onResume时注册此listener，onPause时需要Remove
 	MyLocationOverlay mLocationOverlay = null;//定位图层
 	GeoPoint myPosition;
 	
 	/**
 	 * Allows one automatic camera move per build; onResume sets it back to false on a city change
 	 * so the next fix can recentre the map.
 	 */
 	private Boolean isShowUserLocation=false;
 	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context=this;
		super.onCreate(savedInstanceState);
		LogUtil.info(getClass(), "****************onCreate()****************");
		setContentView(R.layout.a_activity_group_map_page_r);		
		initDatas();
		resetBaseinfo();
	}
	
    /**
     * Runs from onCreate and again from onResume after a city change; each call adds one marker
     * overlay and one location overlay to the map.
     */
    private void initDatas() {
    	FindproductlistResp curProduct = DataCache.getInstance().getCurrentFindproductlistResp();
    	if (curProduct != null) {
    		// With a current product its name becomes the title; otherwise a fixed title and the
    		// home page text are passed.
    		super.initConfig(curProduct.getName(), true, "",true , "");
		} else {
			super.initConfig("加油站", true, getApp().getHomePageText(),true , "");
		}
		
		top_right.setBackgroundResource(R.drawable.a_xml_top_rightbtn_list_handle); 
		top_title_text.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.nav_xl_down_blue, 0);
		
		// A null or empty city from the cached gas station product falls back to the logged-in
		// user's city, and the suffix 市 is appended either way, so a city X is shown as X市.
		String cityName = DataCache.getInstance().getGasstations().getProduct().getCity();
		if (cityName != null && !"".equals(cityName)) {
        	resetTitile(cityName+"市");	
        }else{
        	String city = getApp().getLoginUser().getCity();
        	resetTitile(city+"市");	
        }
		
		//load Baidu SDK
		RockApplication app = (RockApplication) this.getApplication();
		// The map manager is created and initialized once and kept on the application; later
		// builds only start it again before passing it to initMapActivity.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,
					new RockApplication.MyGeneralListener());
		}
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);

		mMapView =  (MapView) findViewById(R.id.bmap_view);
		mMapView.setDrawOverlayWhenZooming(true);
		defaultPosition = new GeoPoint(28226668, 112978077);
		mMapView.getController().setCenter(defaultPosition);		
		
		Drawable marker = getResources().getDrawable(R.drawable.pin_red);// 得到需要标在地图上的资源
		// The bounds equal the image's own width and height, so the pin is drawn at its natural
		// size.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),marker.getIntrinsicHeight());

		GasStationOverItemT overitem= new GasStationOverItemT(marker, this);// 用给定的drawable和Activity初始化OverItemT
		mMapView.getOverlays().add(overitem);// 将ItemizedOverlay添加到MapView中		
		
		// A fresh popup is inflated per build, attached at the top-left of the map with no anchor
		// point, and starts hidden.
		mPopView = super.getLayoutInflater().inflate(R.layout.a_show_popupview_l, null);
		mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));
		mPopView.setVisibility(View.GONE);

		iZoom = mMapView.getZoomLevel();
		
		//我的位置layer
    	mLocationOverlay = new MyLocationOverlay(this, mMapView);
    	mMapView.getOverlays().add(mLocationOverlay);
    	
    	positionBtn=(Button)findViewById(R.id.position_btn);
    	routineBtn=(Button)findViewById(R.id.routine_btn);
    	congestionBtn=(Button)findViewById(R.id.congestion_btn);
    	
    	//设置地图上实时路况
    	mMapView.setTraffic(true);
    	
    	mLocationListener = new LocationListener(){
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// Degrees become microdegrees with truncation, e.g. latitude 28.1234567 gives
					// 28123456; myPosition is refreshed on every fix.
					myPosition=new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
					boolean isPosition = settings.getBoolean(AppStaticData.IS_POSITION_CITY, false);
					// Only while isShowUserLocation is false does the map move: to the fix when
					// IS_POSITION_CITY is false, or to defaultPosition when it is true; both
					// branches set the flag so later fixes leave the map alone.
					if (!isShowUserLocation && !isPosition && myPosition != null) {
						mMapView.getController().animateTo(myPosition);
						isShowUserLocation = true;
					} else if (!isShowUserLocation && isPosition && defaultPosition != null) {
						isShowUserLocation = true;
						mMapView.getController().animateTo(defaultPosition);
					}
				}
			}
    	};
    	
    	positionBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// myPosition stays null until the first fix arrives, so a press before that only
				// shows a message.
				if(myPosition==null){
					showToolTipText("定位失败！原因：可能网络不顺畅，请确认网络运行的顺畅性！");
				}else{
					mMapView.getController().animateTo(myPosition);
				}
			}
    	});
    	
    	routineBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Routine hides the live traffic layer; congestion turns it back on, as each build
				// also does.
				mMapView.setTraffic(false);	
			}
    	});
    	
    	congestionBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mMapView.setTraffic(true);	
				showToolTipText("正在加载实时路况，需要数秒钟，请耐心等候……");
			}
    	});
    }
    
    /**
     * When the application holds no baseinfo, the cache is reloaded from file and HTTP services
     * are started; any exception is printed and swallowed, so the page still opens with whatever
     * data exists.
     */
    private void resetBaseinfo(){
    	LogUtil.info(getClass(), DataCache.getInstance().print());
    	if(RockApplication.rockApp.getBaseinfo()==null){
    		
    		LogUtil.info(getClass(), "s重新设置BESEINFO");
    		try {
				DataCache.getInstance().readFromFile();
				HttpServices.getInstance().startServices(); 
			} catch (Exception e) {
				e.printStackTrace();
			}
    		LogUtil.info(getClass(), "s2:"+DataCache.getInstance().print());
    	}else{
    		LogUtil.info(getClass(), "s未重新设置BESEINFO");
    	}
    }
    
	@Override
	protected void onPause() {
		// The listener is removed and the overlay's location and compass are turned off before the
		// map manager is stopped, and super.onPause runs last.
		RockApplication app = (RockApplication) getApplication();
		//地理位置
		app.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		//我的位置
		mLocationOverlay.disableMyLocation();
        mLocationOverlay.disableCompass(); 
        
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		RockApplication app = (RockApplication) getApplication();
		// The manager is started before the listener is registered through its location manager.
		app.mBMapMan.start();
		
		// A city change rebuilds the page. initDatas replaces the popup, the listener and the
		// location overlay before they are registered and enabled below, so the new ones are used.
		if(AppStaticData.isChangeCity){
    		// Resetting the flag lets the first fix after the rebuild recentre the map, and
    		// removing the old popup and clearing all overlays keeps the rebuild from stacking
    		// duplicates.
    		isShowUserLocation=false;
    		mMapView.removeView(mPopView);
    		mMapView.getOverlays().clear();
    		initDatas();
    		resetBaseinfo();
    	}
    	
    	//地理位置
    	app.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
    	//我的位置
    	mLocationOverlay.enableMyLocation();
    	mLocationOverlay.enableCompass(); 
    	
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}
	
	@Override
	public void topLeftClickHandler() {
		finish();
	}
	@Override
	public void topRightClickHandler() {
		// Opens GetGasStationList, the list form of this page.
		IntentUtil.switchIntent(this, GetGasStationList.class);
	}
	
	@Override
	public void topTitleClickHandler() {
		// The city picker receives this class name under "from"; onActivityResult does nothing, so
		// onResume reacts to a change only through AppStaticData.isChangeCity.
		Bundle bundle = new Bundle();
		bundle.putString("from", BMapGetGasStationList.class.getName());
		Intent intent = new Intent(this, SwicthCityPage.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
}
