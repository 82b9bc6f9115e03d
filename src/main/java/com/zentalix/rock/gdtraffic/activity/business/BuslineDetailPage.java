/*
 * Shows the details of one bus line found with the Baidu map search. onCreate picks the city (the
 * cached device product's city, else the logged-in user's), shows a progress dialog, sets up the
 * views and list adapter, then starts a bus line search for the "uid" extra. The search callback
 * writes a summary into the shared linedetail builder and the info TextView, and adds one row per
 * station to infoItemListDatas, which the SimpleAdapter displays. Both the back key and the
 * top-left button close the page.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKRoute;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.RockApplication;
import com.zentalix.rock.gdtraffic.subview.CornerListView;
import com.zentalix.rock.gdtraffic.vo.DataCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公交线路详情页面
 * 
 */
public class BuslineDetailPage extends SuperTopTitleActivity {

	/**
	 * Tag used for every Log.d call in this class.
	 */
	public static final String TAG = "my_tag";
	/**
	 * Holds the "from" extra; it stays null when the extras lack it, or when there are no extras,
	 * because that exception is caught in onCreate.
	 */
	public String from;
	
	/**
	 * Rows for the station list; each map carries "name" and "distance", and only "name" is bound
	 * to the row layout.
	 */
	public List<HashMap<String, Object>> infoItemListDatas = new ArrayList<HashMap<String, Object>>();
	
	private SimpleAdapter busLineListAdapter;
	private TextView tv_busline_info;
	private CornerListView lv_infoitem_list;
	
	/**
	 * City used both for the title and as the search city.
	 */
	private String dataCity;
	
	
	MKRoute route = null;
	MKSearch mSearch = null;	// 搜索模块
	/**
	 * Summary text built by the search callback; it is only ever appended to, so each callback
	 * adds to any text already there.
	 */
	StringBuilder linedetail=new StringBuilder();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.info("****************************onCreate****************************");
		setContentView(R.layout.a_activity_busline_detail_r);
		super.initConfig("线路详情", true, "", false, "");
		Bundle bundle=this.getIntent().getExtras();
		
		
		// A null or empty product city falls back to the login user's city; either way the title
		// becomes the city followed by "市".
		dataCity=DataCache.getInstance().getDevices().getProduct().getCity();
		if(dataCity==null || "".equals(dataCity))
		{
			dataCity=this.getApp().getLoginUser().getCity();
			this.resetTitile(dataCity+"市");
		}
		else
		{
			this.resetTitile(dataCity+"市");
		}
		
		//try for reback
		try {
			this.from=bundle.getString("from");
		} catch (Exception e) {}
		
		// The dialog stays up until the search callback dismisses it or the timed message below is
		// handled.
		progressDialog.show();
		// 5秒后通知关闭进度框
		new Thread(new Runnable() {		
			@Override
			public void run() {
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {					
					e.printStackTrace();
				}
				// Message 4386 is sent to myHandler after 5 seconds, whether or not the search has
				// already finished.
				Message msg=new Message();
				msg.what=4386;
				myHandler.sendMessage(msg);
			}
		}).start();
		
		// Views and adapter must exist before the search, because the callback writes to
		// tv_busline_info and busLineListAdapter; initSearchData must run before busLineSearch
		// because it creates mSearch.
		initinfosData();
		initSearchData();
		// Unlike the "from" lookup this call is not guarded, so the page needs an extras bundle
		// carrying the line's "uid".
		mSearch.busLineSearch(dataCity, bundle.getString("uid"));
	}

	// 初始化公交线路查询
	private void initSearchData() {

		RockApplication app = (RockApplication) this.getApplication();
		// The BMapManager is kept statically on RockApplication and created only on first use, so
		// later pages reuse it; start is called every time.
		if (RockApplication.mBMapMan == null) {
			RockApplication.mBMapMan = new BMapManager(getApplication());
			RockApplication.mBMapMan.init(app.mStrKey,
					new RockApplication.MyGeneralListener());
		}
		RockApplication.mBMapMan.start();
		mSearch = new MKSearch();
		// Of the listener methods, only onGetBusDetailResult does anything; the other callbacks
		// are empty.
		mSearch.init(RockApplication.mBMapMan, new MKSearchListener() {
			// 获得公交路线查询结果
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
				try {
					// A non-zero error code or a null result dismisses the dialog, shows "not
					// found" and returns without touching the list.
					if (iError != 0 || result == null) {
						Log.d(TAG, "iError:" + iError);
						if (progressDialog.isShowing()) progressDialog.dismiss();
						showToolTipText("抱歉，未找到结果");
						return;
					}
					Log.d(TAG, "BusName:" + result.getBusName());
					Log.d(TAG, "StartTime:" + result.getStartTime());// 首班车时间
					Log.d(TAG, "EndTime:" + result.getEndTime());// 末班车时间
					Log.d(TAG,
							"BusRoute.getDistance:"
									+ result.getBusRoute().getDistance());
					Log.d(TAG,
							"BusRoute.getIndex:"
									+ result.getBusRoute().getIndex());
					Log.d(TAG,
							"BusRoute.getNumSteps:"
									+ result.getBusRoute().getNumSteps());
					Log.d(TAG,
							"BusRoute.getRouteType:"
									+ result.getBusRoute().getRouteType());
					// 打印 第1站的信息
					if (result.getBusRoute().getNumSteps() > 0)
						Log.d(TAG, "Station:" + result.getStation(0).getContent());
					
					// 线路名称
					String busName=result.getBusName();
					linedetail.append(busName);

					// 循环打印所有公交站点信息
					int numSteps = result.getBusRoute().getNumSteps();
					// For 12 steps, the first stop is station 0 and the last is station 11; with 0
					// steps both lines are skipped.
					if (numSteps > 0) {
						linedetail.append("\n始发站："+result.getStation(0).getContent());
						linedetail.append("\n终点站："+result.getStation(numSteps - 1).getContent());
					}
					linedetail.append("\n早班车时间："+result.getStartTime());
					linedetail.append("\n末班车时间："+result.getEndTime());
					
					if(linedetail.length()>0){
						tv_busline_info.setText(linedetail.toString());
					}else{
						showToolTipText("抱歉，未找到结果");
					}
					
					String index="";
					String cont="";
					// Row numbers are 1-based: i = 0 gives index "1".
					for (int i = 0; i < numSteps; i++) {
						index=(i+1)+"";
						cont=result.getStation(i).getContent();
						Log.d(TAG, "index" + i + "---Station" + i + "---"
								+ cont);
						loadItemBusLine(index,cont,"");
					}
					
					// loadItemBusLine only changes the list, so the adapter is refreshed once
					// after all rows are added.
					busLineListAdapter.notifyDataSetChanged();
					
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {}
			}

			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			public void onGetPoiResult(MKPoiResult res, int arg1, int arg2) {
			}

			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}

			@Override
			public void onGetRGCShareUrlResult(String arg0, int arg1) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
			}

		});
	}
	
	private void initinfosData(){
		tv_busline_info=(TextView)this.findViewById(R.id.tv_busline_info);
		lv_infoitem_list=(CornerListView)this.findViewById(R.id.lv_infoitem_list);
		
		// Binds the "name" key of each row map to item_name; the stored "distance" is not shown.
		busLineListAdapter = new SimpleAdapter(this,infoItemListDatas, R.layout.a_activity_busline_item_r,
				new String[] { "name" }, new int[] { R.id.item_name});
		lv_infoitem_list.setAdapter(busLineListAdapter);	
	}

	/**
	 * Appends one row, for example index "3" and content "Central" give the name "3 Central".
	 * The distance is stored under "distance".
	 */
	public void loadItemBusLine(String index,String content,String  distance){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("name", index + " " + content);
		map.put("distance", distance);		
		infoItemListDatas.add(map);		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true is returned) and treated like the top-left button; other keys go
		// to the superclass.
		boolean returnValue = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			topLeftClickHandler();
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	@Override
	public void topLeftClickHandler() {
		// Closing the page returns to whatever activity started it.
		this.finish();
	}

	@Override
	public void topRightClickHandler() {
		
	}

	@Override
	public void topTitleClickHandler() {
		
	}
}
