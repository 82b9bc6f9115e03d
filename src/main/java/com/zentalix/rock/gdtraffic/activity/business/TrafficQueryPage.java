/*
 * Android screen for bus travel queries in a chosen city, with a transfer tab (start and end place
 * fields) and a line tab (bus line field), switched by the query_type extra rather than by visible
 * tabs. Typing in or focusing a place field, or pressing the line button, records the search type
 * in searchTypes and sends a place search through the shared MKSearch. onGetPoiResult pairs each
 * answer with its recorded type, keeps the first place name as path_start or path_end, and fills a
 * row list through loadItemBusLine. Row clicks and buttons then open BuslineDetailPage or
 * RouteDetailPage. onResume rereads the city after SwicthCityPage returns.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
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
import com.zentalix.rock.gdtraffic.activity.SwicthCityPage;
import com.zentalix.rock.gdtraffic.subview.CornerListView;
import com.zentalix.rock.gdtraffic.util.GlobalUtils;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公交查询列表.
 */
public class TrafficQueryPage extends SuperTopTitleActivity {
	public static final String TAG = "my_tag";
	/**
	 * Set to this activity in onCreate, so it refers to the most recently created instance of the
	 * page.
	 */
	public static Context mContex;
	/** 主页面切换Tab */
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	/** 换乘线路列表数据 */
	public List<HashMap<String, Object>> stationListDatas = new ArrayList<HashMap<String, Object>>();
	/** 线路数据 */
	public List<HashMap<String, Object>> busLineListDatas = new ArrayList<HashMap<String, Object>>();
	private CornerListView lv_station_list;
	private CornerListView lv_busline_list;
	
	/**
	 * Read from the "from" extra; any exception while reading it is swallowed, leaving this null.
	 */
	public String from;
	private Button btn_line_query;
	private Button btn_transfer_query;
	private EditText edit_line;
	// 换乘起点and 终点
	private EditText edit_path_start;
	private EditText edit_path_end;
	private SimpleAdapter stationListAdapter;
	private SimpleAdapter busLineListAdapter;
	/**
	 * City used for every place search and for the title: the product city from DataCache, or the
	 * login user's city when that is null or empty; reread in onResume.
	 */
	private String dataCity;
	/** 换乘查询Tab */
	private String TAB1 = "换乘查询";
	/** 线路查询Tab */
	private String TAB2 = "线路查询";
	/** 起点 */
	private String path_start = "";
	/** 终点 */
	private String path_end = "";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		info("****************************onCreate****************************");
		setContentView(R.layout.a_activity_traffic_qurey_lth);
		super.initConfig("公交查询", true, "", true, "切换");
		
		
		//初始化数据城市
		dataCity = DataCache.getInstance().getDevices().getProduct().getCity();
		
		// Either branch appends "市" to the city for the title.
		if(dataCity==null || "".equals(dataCity)){
			dataCity = this.getApp().getLoginUser().getCity();
			this.resetTitile(dataCity+"市");
		}else{
			this.resetTitile(dataCity+"市");
		}
		
		Bundle bundle = this.getIntent().getExtras();
		try{
			from = bundle.getString("from");
		}catch (Exception e) {
		}
		//创建搜索数据
		initSearchData();
		mContex = this;
		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// Shrinks the top and bottom padding by 5 pixels each.
		mTabHost.setPadding(mTabHost.getPaddingLeft(),
				mTabHost.getPaddingTop() - 5, mTabHost.getPaddingRight(),
				mTabHost.getPaddingBottom() - 5);
		// setup() must run before addTab when the TabHost is obtained with findViewById rather
		// than from a TabActivity.
		mTabHost.setup();
		// 换乘查询
		mTabHost
				.addTab(mTabHost
						.newTabSpec("tab1")
						.setIndicator(TAB1)
						.setContent(R.id.rlayout_transfer_query));
		// 线路查询
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator(TAB2)
				.setContent(R.id.rlayout_line_query));
		
		/* 获取首页选中的查询项 */
		if ("line".equalsIgnoreCase(bundle.getString("query_type"))) {
			// Reached only when query_type equals "line" ignoring case; any other or absent value
			// selects tab 0. This title replaces the city title, and onResume sets the city title
			// again.
			mTabHost.setCurrentTab(1);
			this.resetTitile("线路查询");
		} else {
			mTabHost.setCurrentTab(0);
			this.resetTitile("换乘查询");
		}
		
		// 获取Tab对象进行修饰
		mTabWidget = mTabHost.getTabWidget();
		mTabWidget.setBackgroundResource(R.drawable.bg_menu2);
		//隐藏 Tab不显示
		mTabWidget.setVisibility(View.GONE);
		// The selected tab gets the focus drawable and the others the plain one; each tab is sized
		// to a height of 60 and a width of 150.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			View view = mTabWidget.getChildAt(i);
			if (mTabHost.getCurrentTab() == i) {
				view.setBackgroundDrawable(this.getResources().getDrawable(	R.drawable.menu2_focus));
			} else {
				view.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.bg_menu2));
			}
			mTabWidget.getChildAt(i).getLayoutParams().height = 60;
			int width = GlobalUtils.getInstance().getScreenWidth() / 3;
			mTabWidget.getChildAt(i).getLayoutParams().width = 150;
			TextView tv = (TextView) mTabWidget.getChildAt(i).findViewById(android.R.id.title);
			tv.setTextSize(15);
			tv.setTextColor(this.getResources().getColor(R.color.white));
		}
		
		// Repeats the same highlight choice whenever the current tab changes.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				for (int i = 0; i < mTabWidget.getChildCount(); i++) {
					View view = mTabWidget.getChildAt(i);
					if (mTabHost.getCurrentTab() == i) {
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu2_focus));
					} else {
						view.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_menu2));
					}
				}
			}
		});
		//数据适配
		this.addInfoListListener();
	}

	/** 用来搜索的 */
	MKRoute route = null;
	MKSearch mSearch = null;
	/**
	 * Last place read from the latest successful answer; null after it means that answer had no
	 * places.
	 */
	MKPoiInfo curPoi = null;
	/**
	 * 0 after a successful answer, 1 after a failed one; only the transfer button reads it.
	 */
	int mark = 0;
	private boolean hasSelectStart;
	private boolean hasSelectEnd;
	/**
	 * 初始化搜索接口
	 */
	private void initSearchData() {
		// Called from onCreate and again from every onResume; the map manager is created once per
		// application, but a new MKSearch with a new listener is built on each call.
		RockApplication app = (RockApplication) this.getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(this.getApplication());
			app.mBMapMan.init(app.mStrKey, new RockApplication.MyGeneralListener());
		}
		mSearch = new MKSearch();
		mSearch.init(app.mBMapMan, new MKSearchListener() {
			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
				// A successful search resets mark to 0, and a failed one sets it to 1. The
				// transfer button reads mark to decide whether it may proceed. Searches are
				// answered in the order they were sent, so searchType here is the type of the field
				// that started this search, even if the user has moved to the other field since:
				// it decides where the first name is stored, and the rows are listed only while
				// that field's search is the current one.
				int searchType = searchTypes.remove(0);
				// Success needs both error 0 and a non-null result; anything else takes the
				// failure branch.
				if (error == 0 && res != null) {
					mark = 0;
					// Cleared for each result, so a result without places is reported below.
					curPoi = null;
					int totalPoiNum = res.getCurrentNumPois();
					// Only place 0 is kept as the start or end name: a start search answered with
					// three places stores the first one's name in path_start.
					if(totalPoiNum>0 && searchType == 0){
						path_start = res.getPoi(0).name;
					}else if(totalPoiNum>0 && searchType == 1){
						path_end = res.getPoi(0).name;
					}
					if (totalPoiNum >= 1) {
						// A line search keeps only places whose ePoiType is 2; a start or end
						// search keeps every place, but only while it is the active field's
						// search. loadItemBusLine then picks the list by the current searchType
						// field.
						for (int i = 0; i < totalPoiNum; i++) {
							curPoi = res.getPoi(i);
							// type==2 代表是公交车线路
							if(2 == searchType && 2 == res.getPoi(i).ePoiType){
								// 添加公交线路
								loadItemBusLine(curPoi.name, curPoi.city,curPoi.uid);
							}else if(searchType == TrafficQueryPage.this.searchType && (searchType == 0 || searchType==1)){
								loadItemBusLine(curPoi.name, curPoi.city,curPoi.uid);
							}
						}
					}

					// Dismissed after any successful answer, whether or not rows were added.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Both adapters are notified because loadItemBusLine may have added to either
					// list.
					stationListAdapter.notifyDataSetChanged();
					busLineListAdapter.notifyDataSetChanged();
					// In this branch mark stays 0, so an answer with no places still lets the
					// transfer button proceed.
					if (curPoi == null) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						showToolTipText("抱歉，未找到结果");
					}

				} else {
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					showToolTipText("抱歉，未找到结果");
					// Blocks the transfer button until a later search is answered successfully.
					mark = 1;
				}
			}

			// 驾车路线信息
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,int error) {
			}

			// 换乘信息
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,int error) {
			
			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,int error) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int arg1) {
			}

			@Override
			public void onGetRGCShareUrlResult(String arg0, int arg1) {
			}

		});
	}

	/** 搜索类型：0 起点，1 终点，2 线路 */
	private int searchType = 0;
	/** The types of the searches sent and not yet answered, in the order they were sent. */
	private List<Integer> searchTypes = new ArrayList<Integer>();

	/** Sends a place search in dataCity, recording searchType for its answer. */
	private void poiSearch(String key) {
		// Recorded before sending, so the answer's remove(0) in onGetPoiResult finds this entry.
		searchTypes.add(searchType);
		mSearch.poiSearchInCity(dataCity, key);
	}

	public void addInfoListListener() {
		// Both lists use the same row layout, showing the "name" and "city" keys that
		// loadItemBusLine writes.
		this.lv_station_list = (CornerListView) this.findViewById(R.id.lv_station_list);
		this.lv_busline_list = (CornerListView)this.findViewById(R.id.lv_busline_list);
		//换乘起点 
		this.edit_path_start = (EditText) this.findViewById(R.id.edit_path_start);
		this.edit_path_end = (EditText) this.findViewById(R.id.edit_path_end);
		// 线路查询输入框
		this.edit_line = (EditText) this.findViewById(R.id.edit_line);
		btn_transfer_query = (Button) this.findViewById(R.id.btn_transfer_query);
		btn_line_query = (Button) this.findViewById(R.id.btn_line_query);

		// 建立数据适配器
		busLineListAdapter = new SimpleAdapter(this, 
				busLineListDatas,
				R.layout.a_activity_information_item_r, 
				new String[] { "name", "city"},
				new int[] { R.id.ItemTitle, R.id.ItemText });
		// 添加并显示
		lv_busline_list.setAdapter(busLineListAdapter);
		
		// 建立数据适配器
		stationListAdapter = new SimpleAdapter(this, 
				stationListDatas,
				R.layout.a_activity_information_item_r, 
				new String[] { "name", "city"},
				new int[] { R.id.ItemTitle, R.id.ItemText });
		// 添加并显示
		lv_station_list.setAdapter(stationListAdapter);
		
		// Each row of the line list carries the uid stored by loadItemBusLine, which is passed on
		// to BuslineDetailPage.
		lv_busline_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Bundle bundle = new Bundle();
						bundle.putString("from", TrafficQueryPage.class.getName());
						bundle.putString("uid", busLineListDatas.get(position).get("uid").toString());
						IntentUtil.switchIntent(TrafficQueryPage.this, BuslineDetailPage.class, bundle);
					}
				});
		
		/** 换乘查询站点列表 */
		lv_station_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Fills whichever place field has focus; setText fires that field's watcher,
					// so a new search for the chosen name runs and resets path_start or path_end
					// from its first place. With neither field focused, the click does nothing.
					if(edit_path_start.isFocused()){
						hasSelectStart = true;
						edit_path_start.setText(stationListDatas.get(position).get("name").toString());
					}else if(edit_path_end.isFocused()){
						hasSelectEnd = true;
						edit_path_end.setText(stationListDatas.get(position).get("name").toString());
					}
				}
			});

		/** 起点输入变化 */
		this.edit_path_start.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// searchType must be set before poiSearch records it, because
				// onGetPoiResult reads the recorded type to pick the target list. Every text
				// change clears the list and starts a new search in dataCity.
				searchType = 0;
				// Clearing the list and setting the adapter again empties the shown rows before
				// the new answer arrives.
				stationListDatas.clear();
				lv_station_list.setAdapter(stationListAdapter); // 添加并显示
				String startKey = edit_path_start.getText().toString();
				poiSearch(startKey);
			}
		});

		this.edit_path_start.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus repeats the search for the text already there, so moving between
				// fields shows the places for the focused one; losing focus does nothing.
				if (hasFocus) {
					searchType = 0;
					stationListDatas.clear();
					lv_station_list.setAdapter(stationListAdapter); // 添加并显示
					String startKey = edit_path_start.getText().toString();
					poiSearch(startKey);
				}
			}
		});
		
		this.edit_path_end.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				// Same steps as the start field, with type 1 so the answer fills path_end.
				searchType = 1;
				stationListDatas.clear();
				lv_station_list.setAdapter(stationListAdapter); // 添加并显示
				String endKey = edit_path_end.getText().toString();
				poiSearch(endKey);
			}
		});

	this.edit_path_end.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							searchType = 1;
							stationListDatas.clear();
							lv_station_list.setAdapter(stationListAdapter); // 添加并显示
							String endKey = edit_path_end.getText().toString();
							poiSearch(endKey);
						}
					}
				});

		/** 换乘查询 */
		btn_transfer_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mark reflects the latest answered search of any type, so a failed line search
				// also blocks this. Otherwise the route page gets whatever path_start and path_end
				// hold, which are "" until a search answers with places.
				if(mark == 1){
					showToolTipText("请确认输入的地点是否正确！或者另外输入一个地点！");
				}else{
					Bundle bundle = new Bundle();
					bundle.putString("from", TrafficQueryPage.class.getName());
					bundle.putString("path_start", path_start);
					bundle.putString("path_end", path_end);
					IntentUtil.switchIntent(TrafficQueryPage.this,
							RouteDetailPage.class, bundle);
				}

			}
		});
		btn_line_query.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is rejected; a nonblank key is sent untrimmed.
				if (edit_line.getText().toString().trim().equals("")) {
					showToolTipText("请输入线路！");
				} else {
					searchType = 2;
					Log.d(TAG, "---btn_line_query---");
					// Cleared before the search is sent; the dialog shown below is dismissed in
					// onGetPoiResult.
					busLineListDatas.clear();
					String line = edit_line.getText().toString();
					// Logs the login city, while poiSearch uses dataCity.
					Log.d(TAG, TrafficQueryPage.this.getApp().getLoginUser().getCity()+"---"+line);
					poiSearch(line);
					
					progressDialog.show();
					progressDialog.setMessage("正在获取数据.请稍等...");
				}
			}
		});
	}

	/**
	 * 加载搜索结果项
	 * @param name
	 * @param city
	 * @param uid
	 */
	public void loadItemBusLine(String name, String city,String uid) {
		// The target list follows the current searchType field, not the type recorded for the
		// answer; a city of "广州" is shown as "广州市".
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("name", name);
		item.put("city", city+"市");
		item.put("uid", uid);
		if(2 != searchType){
			this.stationListDatas.add(item);
		}else{
			this.busLineListDatas.add(item);
		}
	}

	@Override
	protected void onResume() {
		RockApplication app = (RockApplication) this.getApplication();
		// Starts the manager that initSearchData created during onCreate, before another MKSearch
		// is built.
		app.mBMapMan.start();
		this.initSearchData();
		// The city is read again on resume so that a choice made on SwicthCityPage takes effect.
		// If it is empty, the login city is used for searches and the title, as in onCreate.
		dataCity = DataCache.getInstance().getDevices().getProduct().getCity();
		if(dataCity==null || "".equals(dataCity)){
			dataCity = this.getApp().getLoginUser().getCity();
			this.resetTitile(dataCity+"市");
		}else{
			this.resetTitile(dataCity+"市");
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back dismisses any open progress dialog and finishes the page, consuming the key; every
		// other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("data", "defor");
			if (progressDialog.isShowing()) {
				Log.i("data", "progressDialog dismiss");
				progressDialog.dismiss();
			}
			flag = true;
			topLeftClickHandler();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void topLeftClickHandler() {
		finish();
	}

	@Override
	public void topTitleClickHandler() {
	}


	/**
	 * No result is read here; a city chosen on SwicthCityPage takes effect when onResume rereads
	 * DataCache.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	@Override
	public void topRightClickHandler() {
		// Opens the city page with request code 0, passing this class name as "from".
		Bundle bundle = new Bundle();
		bundle.putString("from",TrafficQueryPage.class.getName());
		Intent intent = new Intent(this, SwicthCityPage.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
}
