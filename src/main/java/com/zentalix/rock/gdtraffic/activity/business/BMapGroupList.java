/*
 * Shows a Baidu map with live traffic, two marker overlays, a hidden popup view and the user's
 * location layer, and builds list rows for camera groups and devices from DataCache. onCreate runs
 * initDatas, then resetBaseinfo, then initCurrentGroups. onResume repeats that sequence after a
 * city change and then registers the location listener, which onPause removes. Location fixes
 * arrive through a listener that saves the position and, on the first fix only, moves the map. The
 * position button reuses that saved position.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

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
import com.zentalix.rock.gdtraffic.util.GlobalUtils;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.OverItemT;
import com.zentalix.rock.gdtraffic.vo.OverItemTRed;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.vo.FindproductlistResp;
import com.zentalix.zb.http.vo.GrouplistResp;
import com.zentalix.zb.http.vo.MydevicelistResp;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map screen that shows live traffic and, once per load, centres on the user's position. The
 * static context, mMapView and mPopView are reassigned on every initDatas call, so they always
 * point at the latest instance.
 */
public class BMapGroupList extends SuperBMapTopTitleActivity {
	/**
	 * Latest fix in microdegrees, written by the location listener; it stays null until the first
	 * fix, and the position button checks for that.
	 */
	private GeoPoint myPosition;
	public static MapView mMapView = null;
	private GeoPoint defaultPosition;
	private Button positionBtn;
	private Button congestionBtn;
	private Button routineBtn;
	public static BMapGroupList context;
	private List<HashMap<String, Object>> deviceListDatas = new ArrayList<HashMap<String, Object>>();
	public List<HashMap<String, Object>> myDeviceListDatas = new ArrayList<HashMap<String, Object>>();
	int iZoom = 0;

	private OverItemT overitem = null;
	private OverItemTRed overitemRed = null;

	LocationListener mLocationListener = null;
	MyLocationOverlay mLocationOverlay = null;
	public static View mPopView = null;
	private String curCity;
	/**
	 * Message code that getLocationAddress posts to myLocationHandler after reverse geocoding.
	 */
	private final int GET_LOCATION_OK = 0x1234;
	private Handler myLocationHandler;

	/**
	 * Copied from AppStaticData.isDefaultUser in initDatas and passed to both marker overlays.
	 */
	private Boolean isTestUser = true;
	/**
	 * Latch so that only the first fix after a load moves the map; onResume clears it after a city
	 * change.
	 */
	private Boolean isShowUserLocation = false;
	/**
	 * Target used instead of the user's own fix when the IS_POSITION_CITY setting is true; this
	 * class only reads it.
	 */
	public static GeoPoint defaultPoint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Builds GlobalUtils from the window manager only when getInstance returns null.
		if (GlobalUtils.getInstance() == null) {
			new GlobalUtils(this.getWindowManager());
		}
		LogUtil.info(this.getClass(), "****************onCreate()****************");

		setContentView(R.layout.a_activity_group_map_page_r);
		initDatas();
		resetBaseinfo();
		initCurrentGroups();
	}

	private void initDatas() {
		BMapGroupList.context = this;

		isTestUser = AppStaticData.isDefaultUser;
		// 初始化返回的头部模板
		super.initConfig("观看路况", true, "", true, "");
		super.top_right.setBackgroundResource(R.drawable.a_xml_top_rightbtn_list_handle);

		top_title_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_xl_down_blue, 0);

		// 标题显示当前城市，没有数据城市时使用登录用户的城市
		String dataCity = DataCache.getInstance().getDevices().getProduct().getCity();
		// A null or empty product city falls back to the logged-in user's city, and "市" is
		// appended either way, e.g. "长沙" becomes "长沙市".
		if (dataCity == null || "".equals(dataCity)) {
			String tempCity = this.getApp().getLoginUser().getCity();
			super.resetTitile(tempCity + "市");
		} else {
			super.resetTitile(dataCity + "市");
		}

		// 百度地图 需要先初始化一个BMapManager-----------begin
		RockApplication app = (RockApplication) this.getApplication();
		// The BMapManager is created and initialised with the application key only once per
		// process, but start is called on every initDatas run.
		if (RockApplication.mBMapMan == null) {
			RockApplication.mBMapMan = new BMapManager(getApplication());
			RockApplication.mBMapMan.init(app.mStrKey, new RockApplication.MyGeneralListener());
		}
		RockApplication.mBMapMan.start();
		// 初始化MapActivity
		super.initMapActivity(RockApplication.mBMapMan);

		mMapView = (MapView) findViewById(R.id.bmap_view);
		// 缩放动画过程中也绘制overlay
		mMapView.setDrawOverlayWhenZooming(true);

		// Coordinates use the GeoPoint scale of latitude and longitude times 1E6, the same scale
		// the listener uses for fixes.
		defaultPosition = new GeoPoint(28226668, 112978077);
		mMapView.getController().setCenter(defaultPosition);

		// 获取marker资源
		Drawable marker = getResources().getDrawable(R.drawable.pin_yellow_gray);
		Drawable marker1 = getResources().getDrawable(R.drawable.pin_red);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		// The red pin takes its bounds from the yellow marker's intrinsic size, so both pins are
		// drawn at the same size.
		marker1.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		// 添加overlay
		overitem = new OverItemT(marker, this, 3, isTestUser);

		mMapView.getOverlays().add(overitem);
		overitemRed = new OverItemTRed(marker1, this, 3, isTestUser);
		mMapView.getOverlays().add(overitemRed);

		// 初始化弹出地址信息的弹出保视图
		mPopView = super.getLayoutInflater().inflate(R.layout.a_show_popupview_l, null);
		// The popup is added to the map view anchored top-left and starts GONE; mPopView is public
		// static, so code holding the reference can position and show it.
		mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP_LEFT));
		mPopView.setVisibility(View.GONE);
		iZoom = mMapView.getZoomLevel();

		positionBtn = (Button) findViewById(R.id.position_btn);
		routineBtn = (Button) findViewById(R.id.routine_btn);
		congestionBtn = (Button) findViewById(R.id.congestion_btn);

		// 默认显示实时路况
		mMapView.setTraffic(true);
		// 添加定位图层
		mLocationOverlay = new MyLocationOverlay(this, mMapView);
		mMapView.getOverlays().add(mLocationOverlay);

		// 定位监听
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Degrees become microdegrees by multiplying by 1E6 and truncating, e.g.
				// 23.1291637 becomes 23129163.
				if (location != null) {
					myPosition = new GeoPoint((int) (location.getLatitude() * 1E6),
							(int) (location.getLongitude() * 1E6));
					boolean isPositionCity = settings.getBoolean(AppStaticData.IS_POSITION_CITY, false);
					// On the first fix, the map animates to the user's position when
					// IS_POSITION_CITY is false and to defaultPoint when it is true; either branch
					// sets the latch.
					if (!isShowUserLocation && !isPositionCity && myPosition != null) {
						mMapView.getController().animateTo(myPosition);
						isShowUserLocation = true;

					} else if (!isShowUserLocation && isPositionCity && myPosition != null) {
						isShowUserLocation = true;
						mMapView.getController().animateTo(defaultPoint);
					}
				}
			}
		};

		// 设置监听
		positionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before any fix has arrived there is no position to move to, so only a toast is
				// shown.
				if (myPosition == null) {
					Toast.makeText(BMapGroupList.this, "定位失败！原因：可能网络不顺畅，请确认网络运行的顺畅性！", Toast.LENGTH_SHORT).show();
				} else {
					mMapView.getController().animateTo(myPosition);
				}
			}
		});
		routineBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turns off the live traffic layer; the congestion button below turns it on again
				// and shows a loading hint.
				mMapView.setTraffic(false);
			}
		});
		congestionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMapView.setTraffic(true);
				showToolTipText("正在加载实时路况，请耐心等候……");
			}
		});

	}

	private void resetBaseinfo() {
		LogUtil.info(this.getClass(), DataCache.getInstance().print());
		// A null baseinfo triggers a reload of DataCache from file and a restart of the HTTP
		// services; any exception is only printed and the screen continues.
		if (RockApplication.rockApp.getBaseinfo() == null) {
			LogUtil.info(this.getClass(), "s重新设置BESEINFO");
			try {
				/**
				 * 恢复DataCache
				 */
				DataCache.getInstance().readFromFile();
				HttpServices.getInstance().startServices();
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.info(this.getClass(), "s2:" + DataCache.getInstance().print());
		} else {
			LogUtil.info(this.getClass(), "s未重新设置BESEINFO");
		}
	}

	public void initCurrentGroups() {
		// Cleared first so that repeated calls, as after a city change, rebuild the list instead
		// of appending duplicates.
		deviceListDatas.clear();

		List datas = DataCache.getInstance().getGroups().getDatas();

		FindproductlistResp product = DataCache.getInstance().getGroups().getProduct();
		// A missing product or city only shows a hint; the groups are still processed.
		if (product == null || product.getCity() == null) {
			showToolTipText("没有获取到城市信息");
		}

		for (int i = 0; i < datas.size(); i++) {
			GrouplistResp vo = (GrouplistResp) datas.get(i);
			// Groups of type 2 are skipped entirely.
			if (vo.getType() != 2) {
				HashMap<String, Object> map = new HashMap<String, Object>();

				// 测试用户处理
				if (!AppStaticData.isDefaultUser && DataCache.getInstance().getCurrentFindproductlistResp() != null
						&& DataCache.getInstance().getCurrentFindproductlistResp().getStatus() == 1) {
					if (vo.getType() != 0 && vo.getType() != 1) {
						map.put("ItemImage", R.drawable.icon_camera_gray);
					} else {
						map.put("ItemImage", R.drawable.icon_camera);
					}
				} else if (vo.getType() == 0) {
					map.put("ItemImage", R.drawable.icon_camera);
				} else {
					map.put("ItemImage", R.drawable.icon_camera_gray);
				}

				// 测试用户处理
				if (!AppStaticData.isDefaultUser && DataCache.getInstance().getCurrentFindproductlistResp() != null
						&& DataCache.getInstance().getCurrentFindproductlistResp().getStatus() == 1) {
					if (vo.getType() != 0 && vo.getType() != 1) {
						map.put("ItemText", "需订购才可观看");
					} else {
						map.put("ItemText", "");
					}
				} else if (vo.getType() == 0) {
					map.put("ItemText", "");
				} else {
					map.put("ItemText", "需订购才可观看");
				}
				map.put("ItemTitle", vo.getName());
				// 加入
				map.put("groupid", vo.getId());
				map.put("see_able", vo.getType());
				// The full response object is kept alongside the display fields so that a consumer
				// of the row can reach every group field.
				map.put("vo", vo);

				deviceListDatas.add(map);
			}
		}

	}

	/**
	 * Appends one device row to myDeviceListDatas; this method never clears that list.
	 */
	public void loadItem(MydevicelistResp vo) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.icon_camera);
		map.put("obj", vo);
		map.put("ItemTitle", vo.getName());
		map.put("url", vo.getUrl());
		map.put("image_url", vo.getImgurl());
		map.put("group_type", 0);

		String ipcam_info = vo.getName();
		// A null or empty device name falls back to the device id as the displayed info.
		if (ipcam_info == null || ipcam_info.equals("")) {
			ipcam_info = vo.getId();
		}
		map.put("ipcam_info", ipcam_info);
		myDeviceListDatas.add(map);
	}

	@Override
	protected void onPause() {
		// Stops location updates, the location layer and the manager before handing off to the
		// superclass, the reverse of what onResume starts.
		RockApplication.mBMapMan.getLocationManager().removeUpdates(mLocationListener);
		// 关闭定位图层
		mLocationOverlay.disableMyLocation();
		mLocationOverlay.disableCompass();
		
		RockApplication.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		RockApplication.mBMapMan.start();

		// After a city change, views and overlays are cleared before initDatas runs again, which
		// adds the popup view and overlays a second time. initDatas also creates a new listener
		// and location overlay, so the registration below must come after this block.
		if (AppStaticData.isChangeCity) {
			isShowUserLocation = false;
			mMapView.removeAllViewsInLayout();
			mMapView.getOverlays().clear();
			initDatas();
			resetBaseinfo();
			initCurrentGroups();
		}

		RockApplication.mBMapMan.getLocationManager().requestLocationUpdates(mLocationListener);
		// 开启定位图层
		mLocationOverlay.enableMyLocation();
		mLocationOverlay.enableCompass();
		super.onResume();
	}

	@Override
	public void topTitleClickHandler() {
		Bundle bundle = new Bundle();
		bundle.putString("from", BMapGroupList.class.getName());

		Intent intent = new Intent(this, SwicthCityPage.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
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
		IntentUtil.switchIntent(this, GroupList.class);
	}

	/**
	 * 反向地址解析
	 * 
	 * @param location
	 */
	private void getLocationAddress(Location location) {
		// 用来获取用户当前的城市
		Geocoder gc = new Geocoder(this);
		try {
			// Asks for at most one address at the fix's coordinates.
			List<Address> addresses = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			// An empty result leaves curCity and the latch unchanged.
			if (addresses.size() > 0) {
				isShowUserLocation = true;
				curCity = addresses.get(0).getLocality();
			}
		} catch (IOException e) {
			// An IOException still reaches the message below, with this placeholder as the city.
			curCity = "未知位置";
			e.printStackTrace();
		}
		Message hmsg = new Message();
		hmsg.what = GET_LOCATION_OK;
		myLocationHandler.sendMessage(hmsg);
	}
}
