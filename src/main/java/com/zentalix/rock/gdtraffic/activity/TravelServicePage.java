/*
 * Builds a four-row travel service menu whose rows each carry a ConfigAction that runs on tap,
 * then makes sure gas station and parking lot lists for the current product are loaded. When
 * either cached list in the DataCache singleton is null or empty, both are fetched again for the
 * product's city. The gas station request runs first, and its success callback caches the result
 * and starts the parking lot request. That request's success caches its own result, dismisses the
 * shared progress dialog and turns both lists into row maps. A failed request dismisses the dialog
 * and hands the status to the inherited handlers.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zentalix.rock.gdtraffic.abs.ConfigAction;
import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.business.BMapGetGasStationList;
import com.zentalix.rock.gdtraffic.activity.business.BMapGetParkinglotList;
import com.zentalix.rock.gdtraffic.activity.business.CallTaxiInfoList;
import com.zentalix.rock.gdtraffic.services.GasServices;
import com.zentalix.rock.gdtraffic.services.ParkinglotServices;
import com.zentalix.rock.gdtraffic.services.ServicesCallBack;
import com.zentalix.rock.gdtraffic.subview.CornerListView;
import com.zentalix.rock.gdtraffic.util.ListViewUtil;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.http.vo.FindproductlistResp;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.GetgasstationResp;
import com.zentalix.zb.http.vo.GetparkinglotResp;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class TravelServicePage extends SuperTopTitleActivity {
	CornerListView travelServiceList;
	/**
	 * Backing list of the menu adapter, filled by initConfigs and sorted in place by
	 * putProductListItem. The click listener reads this same list, so a tap's position matches the
	 * row the user saw.
	 */
	public List<HashMap<String, Object>> travelServiceDatas = new ArrayList<HashMap<String, Object>>();
	/**
	 * Row maps rebuilt by initCurrentGasStationGroups, each holding an icon, the name as title and
	 * the response object under "obj". parkinglotDatas below has the same shape.
	 */
	public List<HashMap<String, Object>> gasStationDatas = new ArrayList<HashMap<String, Object>>();
	public List<HashMap<String, Object>> parkinglotDatas = new ArrayList<HashMap<String, Object>>();
	
	GetbaseinfoResp appUrl;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		setContentView(R.layout.a_activity_travel_service_page_r);
		super.initConfig("出行服务", true, "", false, "");
		travelServiceList = (CornerListView) findViewById(R.id.travel_service_list);
		// The listener keeps a reference to the list rather than its current contents, so
		// attaching it before initConfigs fills the list still works.
		addProductListListener(travelServiceList, travelServiceDatas);
		initConfigs();
		// Must follow initConfigs, since it sorts and binds whatever the list holds at that
		// moment.
		putProductListItem(travelServiceList, travelServiceDatas);
		List gsdatas = DataCache.getInstance().getGasstations().getDatas();
		List pldatas = DataCache.getInstance().getParkinglots().getDatas();
		// One empty list is enough to refetch both, because the fetch chain requests gas stations
		// and then parking lots together.
		if (gsdatas == null || gsdatas.isEmpty() || pldatas == null || pldatas.isEmpty()) {
			selectProduct(DataCache.getInstance().getCurrentFindproductlistResp());
		}else{
			 initCurrentGasStationGroups(gsdatas, pldatas);
		}
	}

	public void addProductListListener(ListView listView,final List<HashMap<String, Object>> datas) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row map must carry a ConfigAction under "action", or the tap fails here.
				ConfigAction action = (ConfigAction) datas.get(position).get("action");
				action.doAction();
			}
		});
	}

	private void putProductListItem(ListView listView,List<HashMap<String, Object>> datas) {
		Collections.sort(datas, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> c1,
					HashMap<String, Object> c2) {
				int num = 0;
				// Null maps sort first. Two non-null maps compare by ItemOrder parsed as an int,
				// so "10" sorts after "2", unlike a string comparison; ItemOrder must be a numeric
				// string or parseInt throws.
				if(c1 == null){
					num = -1;
				}else if(c2 == null){
					num = 1;
				}else{
					int i = Integer.parseInt((String) c1.get("ItemOrder"));
					int j = Integer.parseInt((String) c2.get("ItemOrder"));
					if (i > j) {
						num = 1;
					} else if (i < j) {
						num = -1;
					} else {
						num = 0;
					}
				}
				return num;

			}
		});

		// Binds each map's ItemImage and ItemTitle to the row layout's image and title views. The
		// action entry is not displayed and is only read by the click listener.
		SimpleAdapter adapter = new SimpleAdapter(this, datas,
				R.layout.a_activity_config_page_item_r, new String[] {
						"ItemImage", "ItemTitle" }, new int[] { R.id.ItemImage,
						R.id.ItemTitle });
		listView.setAdapter(adapter);
		ListViewUtil.setListViewHeightBasedOnChildren(listView);
	}

	public void initConfigs() {
		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemOrder", "1");
		map1.put("ItemImage", R.drawable.icon_pump2);
		map1.put("ItemTitle", "加油站");
		map1.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				// The cache is checked at tap time, since the fetch started in onCreate may still
				// be running or may have failed, leaving the list null or empty.
				List datas = DataCache.getInstance().getGasstations().getDatas();
				if( datas == null || datas.isEmpty() ){
					showToolTipText("获取数据失败！请检查网络连通性！");
				}else{
					IntentUtil.switchIntent(TravelServicePage.this,BMapGetGasStationList.class);
				}
			}

		});
		travelServiceDatas.add(map1);

		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemOrder", "2");
		map2.put("ItemImage", R.drawable.icon_parking2);
		map2.put("ItemTitle", "停车场");
		map2.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				IntentUtil.switchIntent(TravelServicePage.this,BMapGetParkinglotList.class);
			}
		});
		travelServiceDatas.add(map2);

		HashMap<String, Object> map3 = new HashMap<String, Object>();
		map3.put("ItemOrder", "3");
		map3.put("ItemImage", R.drawable.icon_texi2);
		map3.put("ItemTitle", "的士号召");
		map3.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				IntentUtil.switchIntent(TravelServicePage.this,CallTaxiInfoList.class);
			}
		});
		travelServiceDatas.add(map3);

		HashMap<String, Object> map4 = new HashMap<String, Object>();
		map4.put("ItemOrder", "4");
		map4.put("ItemImage", R.drawable.icon_violation);
		map4.put("ItemTitle", "违章查询");
		map4.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				// The target page receives the calling class name, the address to show, a title
				// and a background flag through the bundle.
				Bundle bundle = new Bundle();
				bundle.putString("from",TravelServicePage.class.getName());
				bundle.putString("SHOW_URL", "http://www.weizhang8.cn");
				bundle.putString("SHOW_TEXT", "违章查询");
				bundle.putBoolean("WEBVIEW_BG", true);
				IntentUtil.switchIntent(TravelServicePage.this,IllegalQueryPage.class,bundle);
			}
		});
		travelServiceDatas.add(map4);
	}

	public void selectProduct(FindproductlistResp fr) {
		// With no current product there is no city to query, so only a notice is shown and nothing
		// is fetched.
		if (fr == null) {
			showToolTipText("没有获取到城市信息");
		} else {
			// The dialog stays up across both requests; only a parking lot callback or a gas
			// station failure dismisses it.
			progressDialog.show();
			progressDialog.setMessage("正在获取数据.请稍等...");
			initsGasStation(fr);
		}
	}

	//初始化加油站数据
	private void initsGasStation(final FindproductlistResp fr ) {
		
			User user = getApp().getLoginUser();
			GetbaseinfoResp baseinfo = getApp().getBaseinfo();
			String city = fr.getCity();
			GasServices gs = new GasServices();
			gs.getGasStationByCity(city,user,baseinfo,new ServicesCallBack() {
				
				@Override
				public void successCallback(Vector gsdatas) {
					// The product is cached next to the data, recording which city the list
					// belongs to. The parking lot request starts only after this success, so the
					// two requests do not overlap.
					DataCache.getInstance().getGasstations().setProduct(fr);
					DataCache.getInstance().getGasstations().setDatas(gsdatas);
					
					initsParkinglot(fr,gsdatas);
					
				}
				@Override
				public void shandleXmlNot200(int status) {
					progressDialog.dismiss();
					handleXmlNot200(status);
				}
				@Override
				public void shandleHttpNot200(int status) {
					progressDialog.dismiss();
					handleHttpNot200(status);
				}
			});
		
	}
		
	
	//停车场数据
	private void initsParkinglot(final FindproductlistResp fr,final Vector gsdatas) {
		User user = getApp().getLoginUser();
		GetbaseinfoResp baseinfo = getApp().getBaseinfo();
		String city = fr.getCity();
		ParkinglotServices ps = new ParkinglotServices();
		ps.getParkinglotByCity(city,user,baseinfo,new ServicesCallBack() {
			@Override
			public void successCallback(final Vector pldatas) {
				progressDialog.dismiss();
				DataCache.getInstance().getParkinglots().setProduct(fr);
				DataCache.getInstance().getParkinglots().setDatas(pldatas);
				
				// The gas station list from the first request was passed through as gsdatas, so
				// both lists reach initCurrentGasStationGroups together.
				initCurrentGasStationGroups(gsdatas,pldatas);
			}
			@Override
			public void shandleXmlNot200(int status) {
				progressDialog.dismiss();
				handleXmlNot200(status);
			}
			@Override
			public void shandleHttpNot200(int status) {
				progressDialog.dismiss();
				handleHttpNot200(status);
			}
		});
	}

	/**
	 * 初始化当前产品对应的 加油站和停车场 列表
	 */
	public void initCurrentGasStationGroups(List gsdatas,List pldatas) {
	
		// Each list is cleared before rebuilding, so a repeat call replaces earlier rows instead
		// of appending. Every element must be a GetgasstationResp here, and a GetparkinglotResp in
		// the loop below, or the cast throws.
		gasStationDatas.clear();
		for(int i = 0 ;i<gsdatas.size();i++){
			GetgasstationResp vo = (GetgasstationResp)gsdatas.get(i);
			loadGasStationItem(vo);
		}
		
		parkinglotDatas.clear();
		for(int i = 0 ;i<pldatas.size();i++){
			GetparkinglotResp vo = (GetparkinglotResp)pldatas.get(i);
			loadParkinglotItem(vo);
		}
		
		// The notice appears only when both lists end up empty; for example, three gas stations
		// and no parking lots shows nothing.
		if( (gasStationDatas == null || gasStationDatas.isEmpty()) && (parkinglotDatas == null || parkinglotDatas.isEmpty())){
			showToolTipText("获取数据失败！");
		}
	}

	public void loadGasStationItem(GetgasstationResp vo ){
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("ItemImage", R.drawable.icon_pump);
		item.put("obj",vo);
		item.put("ItemTitle", vo.getName());
		gasStationDatas.add(item);
	}
	
	public void loadParkinglotItem(GetparkinglotResp vo ){
		HashMap<String, Object> item = new HashMap<String, Object>();
		item.put("ItemImage", R.drawable.icon_parking);
		item.put("obj",vo);
		item.put("ItemTitle", vo.getName());
		parkinglotDatas.add(item);
	}
	 

	@Override
	public void topLeftClickHandler() {
		this.finish();// 结束此Activity
	}

	@Override
	public void topRightClickHandler() {
		
	}

	@Override
	public void topTitleClickHandler() {
		
	}
}
