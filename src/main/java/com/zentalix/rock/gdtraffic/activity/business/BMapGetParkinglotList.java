/*
 * Shows parking lots on a Baidu map page with live traffic, the user's location and a city name in
 * the title. onCreate sets the layout, then initDatas builds the title, map, marker overlay,
 * popup, buttons and location listener, and resetBaseinfo reloads cached data when the application
 * holds none. onResume starts the shared map manager, rebuilds through initDatas when
 * AppStaticData.isChangeCity is set, then registers the listener and enables the location overlay;
 * onPause removes them and stops the manager. The map is centred automatically once per build.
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
 * 停车场地图页面
 * 
 */
public class BMapGetParkinglotList extends SuperBMapTopTitleActivity {

	/**
	 * Static reference to the latest created instance, assigned before super.onCreate runs.
	 */
	public static BMapGetParkinglotList context;
	
	//按钮
	private Button positionBtn;  //地理位置
	private Button routineBtn;   //常规车流
	private Button congestionBtn;   //拥挤车流
	
	//地图界面
	static View mPopView = null;
	/**
	 * Package-level statics, replaced on every initDatas call.
	 */
	static MapView mMapView = null;
	
	int iZoom = 0;
	/**
	 * Fallback centre in microdegrees, used when the IS_POSITION_CITY setting is true.
	 */
	public static GeoPoint  defaultPosition;
	LocationListener mLocationListener = null;//onResume时注册此listener，onPause时需要Remove
 	MyLocationOverlay mLocationOverlay = null;//定位图层
 	GeoPoint myPosition;
 	
 	/**
 	 * Allows one automatic camera move per build; onResume sets it back to false on a city change.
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
     * Called from onCreate and after a city change from onResume; each call adds one marker
     * overlay and one location overlay and creates a new listener.
     */
    private void initDatas() {
    	FindproductlistResp curProduct = DataCache.getInstance().getCurrentFindproductlistResp();
    	if (curProduct != null) {
    		// The product name gets 停车场 appended, e.g. a name N shows as N停车场; without a product a
    		// fixed title and the home page text are passed.
    		super.initConfig(curProduct.getName()+"停车场", true, "",true , "");
		} else {
			super.initConfig("停车场", true, getApp().getHomePageText(),true , "");
		}
		
		top_right.setBackgroundResource(R.drawable.a_xml_top_rightbtn_list_handle); 
		top_title_text.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.nav_xl_down_blue, 0);
		
		// A null or empty city from the cached parking product falls back to the logged-in user's
		// city; 市 is appended in both cases.
		String cityName = DataCache.getInstance().getParkinglots().getProduct().getCity();
		if (cityName != null && !"".equals(cityName)) {
        	resetTitile(cityName+"市");	
        }else{
        	String city = getApp().getLoginUser().getCity();
        	resetTitile(city+"市");	
        }
		
		//load Baidu SDK
		RockApplication app = (RockApplication) this.getApplication();
		// One BMapManager is kept on the application and initialized only when absent; each build
		// starts it before initMapActivity gets it.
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
		// Bounds match the image's intrinsic size so the pin draws unscaled.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),marker.getIntrinsicHeight());

		GasParkinglotOverItemT overitem= new GasParkinglotOverItemT(marker, this);// 用给定的drawable和Activity初始化OverItemT
		mMapView.getOverlays().add(overitem);// 将ItemizedOverlay添加到MapView中		
		
		// The new popup is placed at the map's top-left with no anchor point and starts hidden.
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
					// Conversion truncates toward zero, e.g. longitude 112.9780779 gives
					// 112978077; the stored fix is kept for the position button.
					myPosition=new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
					boolean isPosition = settings.getBoolean(AppStaticData.IS_POSITION_CITY, false);
					// The first fix after a build moves the map to the user when IS_POSITION_CITY
					// is false, or to defaultPosition when it is true; setting the flag stops
					// later fixes from moving it.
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
				// Until a first fix arrives myPosition is null and only a message is shown.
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
				// Hides the live traffic layer; the congestion button and every build turn it on.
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
     * With no baseinfo on the application, the cache is read back from file and HTTP services are
     * started; exceptions are printed and ignored so the page still loads.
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
		// Location updates, the overlay's location and compass are switched off before the map
		// manager is stopped, and super.onPause is called last.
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
		// Starting the manager first means it is running when the listener is registered below.
		app.mBMapMan.start();
		
		if(AppStaticData.isChangeCity){
    		isShowUserLocation=false;
    		// Clearing the overlays first keeps the rebuild from adding a second marker and
    		// location overlay on top of the old ones.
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
		// Opens GetParkinglotList, the list form of this page.
		IntentUtil.switchIntent(this, GetParkinglotList.class);
	}
	
	@Override
	public void topTitleClickHandler() {
		// The city picker is told which page opened it; onActivityResult is empty, so a new city
		// takes effect only through AppStaticData.isChangeCity in onResume.
		Bundle bundle = new Bundle();
		bundle.putString("from", BMapGetParkinglotList.class.getName());
		Intent intent = new Intent(this, SwicthCityPage.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
}
