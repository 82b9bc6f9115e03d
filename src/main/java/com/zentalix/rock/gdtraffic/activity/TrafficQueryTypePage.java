/*
 * Shows the bus-query submenu with two rows, transfer query and line query, each opening
 * TrafficQueryPage with a different query_type. initConfigs fills commonDatas with row maps
 * holding ItemOrder, ItemImage, ItemTitle and a ConfigAction. putProductListItem sorts that same
 * list by ItemOrder and binds it, and a click runs the clicked row's action. selectProduct, given
 * a product, shows a progress dialog and posts 0x1122 to myHandler after 8 seconds.
 */
package com.zentalix.rock.gdtraffic.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zentalix.rock.gdtraffic.abs.ConfigAction;
import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.business.TrafficQueryPage;
import com.zentalix.rock.gdtraffic.subview.CornerListView;
import com.zentalix.rock.gdtraffic.util.ListViewUtil;
import com.zentalix.zb.http.vo.FindproductlistResp;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 公交查询二级菜单.
 */
public class TrafficQueryTypePage extends SuperTopTitleActivity {
	CornerListView commonList;

	private List<HashMap<String, Object>> commonDatas = new ArrayList();
	GetbaseinfoResp appUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		this.setContentView(R.layout.a_activity_common_list_page_r);
		super.initConfig("公交查询", true, "", false, "");

		commonList = (CornerListView) findViewById(R.id.common_list);
		// The listener keeps a reference to commonDatas and reads it at click time, so attaching
		// it before the list is filled still works.
		addProductListListener(commonList, commonDatas);

		initConfigs();
		putProductListItem(commonList, commonDatas);

	}

	public void addProductListListener(final ListView list,
			final List<HashMap<String, Object>> datas) {
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The position matches the sorted order, because the sort and the adapter use the
				// same list object.
				ConfigAction action = (ConfigAction) datas.get(position).get(
						"action");
				action.doAction();

			}
		});
	}

	private void putProductListItem(final ListView list,
			final List<HashMap<String, Object>> datas) {
		// Sorts in place: null rows first, the rest ascending by ItemOrder parsed as an integer,
		// so "10" comes after "2". Every non-null row needs a numeric ItemOrder string, or
		// parseInt throws.
		Collections.sort(datas, new Comparator<HashMap<String, Object>>() {
			public int compare(HashMap<String, Object> c1,
					HashMap<String, Object> c2) {
				int returnValue = 0;

				if (c1 == null) {
					returnValue = -1;
				}
				else if (c2 == null) {
					returnValue = 1;
				}
				else {

					int order1 = Integer.parseInt((String) c1.get("ItemOrder"));
					int order2 = Integer.parseInt((String) c2.get("ItemOrder"));

					if (order1 > order2) {
						returnValue = 1;
					}
					else if (order1 < order2) {
						returnValue = -1;
					}
				}

				return returnValue;
			}
		});

		// Only ItemImage and ItemTitle are bound to views; ItemOrder and action stay in the map
		// for sorting and clicks.
		SimpleAdapter adapter = new SimpleAdapter(// 有多少个Item,从这里拿
		TrafficQueryTypePage.this, datas, R.layout.a_activity_config_page_item_r,
				new String[] { "ItemImage", "ItemTitle" }, new int[] {
						R.id.ItemImage, R.id.ItemTitle });

		list.setAdapter(adapter);

		ListViewUtil.setListViewHeightBasedOnChildren(list);
	}

	public void initConfigs() {
		// Clearing first stops repeated calls from adding the rows twice.
		commonDatas.clear();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemOrder", "1");
		map.put("ItemImage", null);
		map.put("ItemTitle", "换乘查询");

		ConfigAction action = new ConfigAction() {

			@Override
			public void doAction() {
				Bundle bundleRoute = new Bundle();
				bundleRoute
						.putString("from", TrafficQueryTypePage.class.getName());
				// The two rows differ only in title, ItemOrder and this query_type extra: "route"
				// here and "line" in the second row.
				bundleRoute.putString("query_type", "route");

				IntentUtil.switchIntent(TrafficQueryTypePage.this,
						TrafficQueryPage.class, bundleRoute);

			}
		};
		map.put("action", action);

		commonDatas.add(map);

		map = new HashMap<String, Object>();
		map.put("ItemOrder", "2");
		map.put("ItemImage", null);
		map.put("ItemTitle", "线路查询");

		action = new ConfigAction() {

			@Override
			public void doAction() {
				Bundle bundleRoute = new Bundle();
				bundleRoute
						.putString("from", TrafficQueryTypePage.class.getName());
				bundleRoute.putString("query_type", "line");

				IntentUtil.switchIntent(TrafficQueryTypePage.this,
						TrafficQueryPage.class, bundleRoute);

			}
		};
		map.put("action", action);

		commonDatas.add(map);

	}

	/**
	 * A null product only shows a notice. Otherwise the dialog is shown and a thread posts 0x1122
	 * to myHandler after 8 seconds; nothing else is loaded here.
	 */
	public void selectProduct(FindproductlistResp fr) {
		if (fr == null) {
			showToolTipText("没有获取到城市信息");
		} else {
			progressDialog.show();
			progressDialog.setMessage("正在获取数据.请稍等...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(8000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 0x1122;
					myHandler.sendMessage(msg);
				}
			}).start();

		}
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
