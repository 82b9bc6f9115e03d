/*
 * Builds the public-transport menu screen: a fixed list of two entries, each a map holding an
 * order string, an image, a title and an action to run when tapped. onCreate sets the layout and
 * top bar, attaches the click listener, fills the entries with initConfigs, then sorts them by
 * order and binds them to the list. The listener and the adapter share the same list object, so
 * the sort done in place also decides which action a tapped position runs.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.just.mrwclient.MRWClientHelper;
import com.zentalix.rock.gdtraffic.abs.ConfigAction;
import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.subview.CornerListView;
import com.zentalix.rock.gdtraffic.util.ACTIVITY_CONSTANT;
import com.zentalix.rock.gdtraffic.util.ListViewUtil;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 公交页面处理类
 */
public class CommonTravelPage extends SuperTopTitleActivity {
	CornerListView commonTravelList;
	/**
	 * Each map must hold ItemOrder as a numeric string and an action of type ConfigAction;
	 * ItemImage and ItemTitle are shown by the adapter.
	 */
	private List<HashMap<String, Object>> commonTravelDatas = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		setContentView(R.layout.a_activity_common_travel_page_r);
		super.initConfig("公交查询", true, "", false, "");

		this.commonTravelList = (CornerListView) findViewById(R.id.common_travel_list);

		// Registering before the data is filled works because the listener reads the list at tap
		// time, not now.
		addProductListListener(this.commonTravelList, this.commonTravelDatas);
		initConfigs();
		putProductListItem(this.commonTravelList, this.commonTravelDatas);
	}

	public void addProductListListener(ListView listView, final List<HashMap<String, Object>> datas) {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Looks up the entry by the tapped position in the sorted list; position 0 is the
				// entry with the smallest ItemOrder.
				ConfigAction action = (ConfigAction) datas.get(position).get("action");
				action.doAction();
			}
		});
	}

	private void putProductListItem(ListView listView, List<HashMap<String, Object>> datas) {
		// 按ItemOrder升序排列
		Collections.sort(datas, new Comparator<HashMap<String, Object>>() {
			@Override
			public int compare(HashMap<String, Object> c1, HashMap<String, Object> c2) {
				int result = 0;
				int m;
				int n;
				// Null entries sort before all others; entries are compared by ItemOrder parsed as
				// an int, so "1" versus "2" gives -1 and the bus query comes first, and a missing
				// or non-numeric ItemOrder throws NumberFormatException.
				if (c1 == null) {
					result = -1;
				} else if (c2 == null) {
					result = 1;
				} else {
					m = Integer.parseInt((String) c1.get("ItemOrder"));
					n = Integer.parseInt((String) c2.get("ItemOrder"));
					if (m > n)
						result = 1;
					else if (m < n)
						result = -1;
					else
						result = 0;
				}
				return result;
			}
		});
		// Maps ItemImage and ItemTitle to the two views of each row layout.
		SimpleAdapter adapter = new SimpleAdapter(this, datas, R.layout.a_activity_config_page_item_r, new String[] { "ItemImage", "ItemTitle" },
				new int[] { R.id.ItemImage, R.id.ItemTitle });
		listView.setAdapter(adapter);
		// Runs after setAdapter so the helper works on the list with its rows in place.
		ListViewUtil.setListViewHeightBasedOnChildren(listView);
	}

	public void initConfigs() {
		// Clearing first keeps entries from doubling if this is called again.
		commonTravelDatas.clear();

		HashMap<String, Object> map1 = new HashMap<String, Object>();
		map1.put("ItemOrder", "1");
		map1.put("ItemImage", null);
		map1.put("ItemTitle", "公交查询");
		map1.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				// 跳转到公交查询类型页
				Bundle bundle = new Bundle();
				// Passes this class name under "from" so the next screen can tell where it was
				// opened from.
				bundle.putString("from", CommonTravelPage.class.getName());
				IntentUtil.switchIntent(CommonTravelPage.this, TrafficQueryTypePage.class, bundle);
			}
		});
		commonTravelDatas.add(map1);
	
		HashMap<String, Object> map2 = new HashMap<String, Object>();
		map2.put("ItemOrder", "2");
		map2.put("ItemImage", R.drawable.icon_parking2);
		map2.put("ItemTitle", "火车订票");
		map2.put("action", new ConfigAction() {
			@Override
			public void doAction() {
				// Reads the flag in ACTIVITY_CONSTANT, not the one in AppStaticData; a default
				// user gets a tip text and the ticket client is not started.
				if ( ACTIVITY_CONSTANT.isDefaultUser) { // 如果是默认用户,提示当前用户没有开放此功能
					showToolTipText("体验用户暂时没有开放此功能!");
				} else {
					MRWClientHelper mrwHelper = new MRWClientHelper(CommonTravelPage.this);
	                mrwHelper.startMrw();
				}
			}
		});
		commonTravelDatas.add(map2);

	}

	@Override // 左按钮事件
	public void topLeftClickHandler() {
		// The left button closes the screen.
		finish();
	}

	@Override // 右按钮事件
	public void topRightClickHandler() {

	}

	@Override // 顶部title点击事件
	public void topTitleClickHandler() {

	}
}
