/*
 * Shows the public-transit plans between two named places as a list, one row per plan. onCreate
 * picks the city, shows the progress dialog, binds the adapter to routeItemListDatas, sets up the
 * map search and then starts a transit search from the path_start name to the path_end name. The
 * search listener turns each plan into one text line, appends it through loadItemBusLine and
 * refreshes the adapter. A nonzero error code or a null result instead dismisses the dialog, shows
 * a notice and closes the page. The adapter must exist before the search starts, because the
 * callback notifies it.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.SimpleAdapter;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPlanNode;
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
 * 路线详情信息
 * 
 */
public class RouteDetailPage extends SuperTopTitleActivity {
	public static final String TAG = "my_tag";
	private CornerListView lv_routeitem_list;
	private SimpleAdapter routesListAdapter;
	/** 显示路线信息的集合 */
	public List<HashMap<String, Object>> routeItemListDatas = new ArrayList<HashMap<String, Object>>();
	MKRoute route = null;
	/**
	 * Created in initSearchData, which must run before transitSearch is called on it.
	 */
	MKSearch mSearch = null;
	/** 用户所在的城市 */
	private String dataCity;
	public String from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		setContentView(R.layout.a_activity_route_detail_r);
		super.initConfig("换乘详情", true, "", false, "");
		Bundle bundle = this.getIntent().getExtras();
		// The city cached for the device's product wins; the logged-in user's city is used only
		// when that one is null or empty. Either way the title becomes the city plus "市".
		dataCity = DataCache.getInstance().getDevices().getProduct().getCity();
		if (dataCity == null || "".equals(dataCity)) {
			dataCity = this.getApp().getLoginUser().getCity();
			resetTitile(dataCity + "市");
		} else {
			resetTitile(dataCity + "市");
		}
		// A failure reading "from" is ignored and leaves the field null.
		try {
			from = bundle.getString("from");
		} catch (Exception e) {
		}
		// Dismissed by the search callback, on either outcome, or by the back key.
		progressDialog.show();
		// The adapter is set up first, so the search callback always has something to notify.
		initinfosData();
		initSearchData();
		// Both ends are given only by name, so the search resolves them within dataCity.
		MKPlanNode start = new MKPlanNode();
		start.name = bundle.getString("path_start");
		MKPlanNode end = new MKPlanNode();
		end.name = bundle.getString("path_end");
		// The result comes back through onGetTransitRouteResult in the listener registered in
		// initSearchData.
		mSearch.transitSearch(dataCity, start, end);
	}

	/**
	 * Creates the map manager once and keeps it in a static on RockApplication, so later pages
	 * reuse it, but start() runs on every call. A new MKSearch bound to that manager is then built
	 * with a listener that handles only transit results.
	 */
	private void initSearchData() {
		RockApplication app = (RockApplication) this.getApplication();
		if (RockApplication.mBMapMan == null) {
			RockApplication.mBMapMan = new BMapManager(getApplication());
			RockApplication.mBMapMan.init(app.mStrKey, new RockApplication.MyGeneralListener());
		}
		RockApplication.mBMapMan.start();
		mSearch = new MKSearch();
		mSearch.init(RockApplication.mBMapMan, new MKSearchListener() {
			@Override
			public void onGetPoiDetailSearchResult(int type, int iError) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int arg1, int iError) {

			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
				// Error code 0 with a result is the only success path; everything else ends the
				// page.
				if (error == 0 && res != null) {
					try {
						int planNum = res.getNumPlan();
						Log.d(TAG, "NumPlan:" + res.getNumPlan());
						Log.d(TAG, "AddrResult():" + res.getAddrResult());
						// 遍历方案
						for (int i = 0; i < planNum; i++) {
							// Number of lines (legs) in plan i; a plan with more than one needs
							// transfers.
							int routeNum = res.getPlan(i).getNumLines();
							StringBuilder tempRoute = new StringBuilder();
							// 换乘的情况
							for (int j = 0; j < routeNum; j++) {
								// The first line of a plan gets its full title. Later transfer
								// lines keep only the title up to one character past "路". For
								// example, "12路(A-B)" has indexOf("路") = 2, so it is cut to
								// substring(0, 4) = "12路(". A title that ends at "路" is kept
								// whole. If the title has no "路", only its first character is kept.
								if (j == 0) {
									// 路名
									tempRoute.append(res.getPlan(i).getLine(j).getTitle());
									Log.i("data", "路：" + res.getPlan(i).getLine(j).getTitle());
									// First-leg format: boarding stop with "站", then the via-stop
									// count, then the alighting stop with "站". Later legs drop the
									// "站" suffix and end with ")".
									tempRoute.append("从\"" + res.getPlan(i).getLine(j).getGetOnStop().name + "站\"->上车");
									// 过站数
									tempRoute.append("->" + res.getPlan(i).getLine(j).getNumViaStops() + "站->");
									tempRoute.append("至\"" + res.getPlan(i).getLine(j).getGetOffStop().name + "站\"下车");
								} else {
									tempRoute
											.append("；转"
													+ res.getPlan(i).getLine(j).getTitle().substring(0, Math.min(res.getPlan(i)
															.getLine(j).getTitle().indexOf("路") + 2, res.getPlan(i).getLine(j)
															.getTitle().length())));
									tempRoute.append("从\"" + res.getPlan(i).getLine(j).getGetOnStop().name + "\"上车->");
									// 过站数
									tempRoute.append(res.getPlan(i).getLine(j).getNumViaStops() + "站->");
									tempRoute.append("至\"" + res.getPlan(i).getLine(j).getGetOffStop().name + "\"下车)");
								}
							}
							// One row per plan, holding the whole chain of its lines.
							loadItemBusLine(tempRoute.toString());
						}
					} catch (Exception e) {
					}

					// Refreshing once after the loop shows every added row together.
					routesListAdapter.notifyDataSetChanged();
					if (progressDialog.isShowing())
						progressDialog.dismiss();
				} else {
					if (progressDialog.isShowing())
						progressDialog.dismiss();
					showToolTipText("抱歉，未找到结果");
					finish();
				}

			}

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult result, int arg1) {
			}

			@Override
			public void onGetRGCShareUrlResult(String str, int error) {

			}
		});
	}

	private void initinfosData() {
		lv_routeitem_list = (CornerListView) findViewById(R.id.lv_routeitem_list);
		// 列表的数据适配器
		routesListAdapter = new SimpleAdapter(this, routeItemListDatas, R.layout.a_activity_route_item_r,
				new String[] { "title" }, new int[] { R.id.ItemTitle });
		lv_routeitem_list.setAdapter(routesListAdapter);
	}

	/**
	 * 添加一条路线信息
	 */
	public void loadItemBusLine(String title) {
		// Only adds to the backing list; the caller must call notifyDataSetChanged before the row
		// appears.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		routeItemListDatas.add(map);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses any open dialog before closing and consumes the key event.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.i("data", "");
			if (progressDialog.isShowing())
				progressDialog.dismiss();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void topLeftClickHandler() {
		finish();
	}

	@Override
	public void topRightClickHandler() {

	}

	@Override
	public void topTitleClickHandler() {

	}

}
