package com.zentalix.rock.gdtraffic.activity.business;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.SwicthCityPage;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.vo.FindproductlistResp;
import com.zentalix.zb.http.vo.GetgasstationResp;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 查看当前城市各区域的加油站列表。
 */
public class GetGasStationList extends SuperTopTitleActivity {

	/*
	 * 加油站区域
	 */
	public List<HashMap<String, Object>> gasStationGroupList = new ArrayList<HashMap<String, Object>>();

	/*
	 * 加油站区域名称集合
	 */
	public List<String> gasStationGroupNames = new ArrayList<String>();

	/*
	 * 加油站列表
	 */
	public List<HashMap<String, Object>> gasStationListDatas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.info(this.getClass(),"****************onCreate()****************");
		setContentView(R.layout.a_activity_group_list_page_r);

		// 初始化配置
		initDatas();
		// Runs before the station list is read, because it may reload DataCache from file.
		resetBaseinfo();
		List datas = DataCache.getInstance().getGasstations().getDatas();

		// 初始化 加油站区域集合
		initGroupNameList(datas);

		// 初始化 事件
		initsGroupsListener();

	}

	/**
	 * 初始化数据
	 */
	public void initDatas() {
		FindproductlistResp currentProduct = DataCache.getInstance()
				.getCurrentFindproductlistResp();
		if (currentProduct != null) {
			super.initConfig(currentProduct.getName() + "加油站列表", true, "", true,
					"");
			top_right
					.setBackgroundResource(R.drawable.a_xml_top_rightbtn_map_open_handle);
		} else {
			super.initConfig("加油站列表", true, "", true, "");
			top_right
					.setBackgroundResource(R.drawable.a_xml_top_rightbtn_list_handle);
		}
		top_title_text.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.nav_xl_down_blue, 0);
		// 获取当前城市
		String dataCity = DataCache.getInstance().getGasstations()
				.getProduct().getCity();
		// A null or empty product city falls back to the login user's city. Either way "市" is
		// appended.
		if (dataCity == null || "".equals(dataCity)) {
			String tempCity = getApp().getLoginUser().getCity();
			resetTitile(tempCity + "市");
		} else {
			resetTitile(dataCity + "市");
		}
	}

	private void resetBaseinfo() {
		LogUtil.info(this.getClass(),DataCache.getInstance().print());
		// The cache is reloaded and services restarted only when the app has no baseinfo.
		// Exceptions are only printed, so the page goes on with whatever the cache holds.
		if (getApp().getBaseinfo() == null) {
			LogUtil.info(this.getClass(),"s重新设置BESEINFO");
			try {
				DataCache.getInstance().readFromFile();
				HttpServices.getInstance().startServices();
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.info(this.getClass(),"s2:"+DataCache.getInstance().print());
		} else {
			LogUtil.info(this.getClass(),"s未重新设置BESEINFO");
		}
	}

	/**
	 * 初始化 事件
	 */
	public void initsGroupsListener() {
		ExpandableListView expandListView = (ExpandableListView) findViewById(R.id.group_list_expandableListView);
		expandListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@SuppressWarnings("unchecked")
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						/*
						 * 获取 点击的组名称，并缓存！。
						 */
						HashMap<String, Object> item = gasStationGroupList
								.get(groupPosition);
						String groupName = (String) item.get("ItemTitle");
						LogUtil.info(this.getClass(),item.get("ItemTitle").toString());
						// The clicked group's name is cached for later pages. Returning false
						// keeps the default expand and collapse behavior.
						DataCache.getInstance().setCurrentGasStationGroupName(
								groupName);
						return false;
					}

				});
		expandListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@SuppressWarnings("unchecked")
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {

						// 获取当前组的 设备列表
						HashMap<String, Object> item = gasStationGroupList
								.get(groupPosition);
						// This list was stored under "gas_station_list" by initCurrentGroupList.
						// Child positions index into it.
						gasStationListDatas = (List<HashMap<String, Object>>) item
								.get("gas_station_list");

						// 获取设备列表中的一个子项 然后 传递过去！
						HashMap<String, Object> listItem = gasStationListDatas
								.get(childPosition);

						// 保存选择的设备 到 缓存中！
						DataCache
								.getInstance()
								.setCurrentGasstationResp(
										(GetgasstationResp) listItem.get("obj"));

						// --启动下个页面--;
						IntentUtil.switchIntent(GetGasStationList.this,
								ShowGasstationInfo.class);
						// Returning false leaves the click to default handling after the next page
						// has been started.
						return false;
					}

				});
	}

	// 初始化集合
	public void initGroupNameList(List datas) {
		FindproductlistResp product = DataCache.getInstance().getGroups()
				.getProduct();
		// The city check uses the groups product, not the gas station product. On failure it
		// returns before clearing anything, so the old list stays on screen.
		if (product == null || product.getCity() == null) {
			showToolTipText("没有获取到城市信息");
			return;
		} else {
			// 清空集合中的数据
			gasStationGroupNames.clear();
			// 如果有数据 则 加载数据 到集合
			if (datas == null || datas.isEmpty()) {
				// With no data the list is still rebuilt, with zero groups, which clears the
				// previous one.
				showToolTipText("没有数据");
			} else {
				// 加载第一个 组名称
				GetgasstationResp firstVo = (GetgasstationResp) datas.get(0);
				// 把第一个组名称 加载到 集合中的第一项
				loadGroupNameItem(firstVo);
				for (int i = 0; i < datas.size(); i++) {
					GetgasstationResp vo = (GetgasstationResp) datas.get(i);
					loadGroupNameItem(vo);
				}
			}
			// 把数据 加载到 listView

			initCurrentGroupList();
		}
	}

	// 加载组名称集合
	public void loadGroupNameItem(GetgasstationResp vo) {
		// Group names are areas as initCurrentDeviceList matches them: null counts as empty, the
		// rest is trimmed, and duplicates are found ignoring case.
		String area = vo.getArea() == null ? "" : vo.getArea().trim();
		// 判断列表中的区域数据是否重复
		for (String name : gasStationGroupNames) {
			if (name.equalsIgnoreCase(area)) {
				return;
			}
		}
		gasStationGroupNames.add(area);
	}

	// 初始化 加油站组
	public void initCurrentGroupList() {
		// 清空集合中所有数据
		gasStationGroupList.removeAll(gasStationGroupList);
		// 把组名称 加载 到集合中
		for (int i = 0; i < gasStationGroupNames.size(); i++) {
			// 获取每一个组名称
			String curGroupName = gasStationGroupNames.get(i).toString();
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemTitle", curGroupName);
			/*
			 * 遍历 列表，给每一个 组名称 加载 加油站列表
			 */

			// 缓存数据
			DataCache.getInstance().setCurrentGasStationGroupName(curGroupName);
			// 初始化当前组的加油站列表
			initCurrentDeviceList();
			// initCurrentDeviceList creates a new list on every call, so each group map keeps its
			// own list.
			map.put("gas_station_list", gasStationListDatas);
			gasStationGroupList.add(map);

		}
		// 把数据显示到 列表中
		putGroupListItem();
	}

	// 把数据显示到 列表中
	public void putGroupListItem() {
		// 定义 一个 数据内容 适配器a
		ExpandableListAdapter adapter = new ExpandableListAdapter() {

			public Object getChild(int groupPosition, int childPosition) {
				// 获取 当前组的 设备列表
				@SuppressWarnings("unchecked")
				List<HashMap<String, Object>> curDeviceListDatas = (List<HashMap<String, Object>>) gasStationGroupList
						.get(groupPosition).get("gas_station_list");
				// 获取设备列表中的一个子项
				HashMap<String, Object> listItem = curDeviceListDatas
						.get(childPosition);

				// 获取 此子项中的 汉字内容
				return listItem.get("ItemTitle");
			}

			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			// The count reads the list stored in the group map, so it always matches what getChild
			// indexes.
			public int getChildrenCount(int groupPosition) {
				// 获取 当前组的 设备列表
				@SuppressWarnings("unchecked")
				List<HashMap<String, Object>> curGasStationList = (List<HashMap<String, Object>>) gasStationGroupList
						.get(groupPosition).get("gas_station_list");
				// 返回 当前组中的列表内条目数
				return curGasStationList.size();
			}

			// 创建 TextView 实例 tv
			private TextView getTextView() {

				// Every row is a fresh TextView 80 px high; convertView is never reused.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 80);
				TextView tv = new TextView(GetGasStationList.this);
				tv.setLayoutParams(lp);
				tv.setGravity(Gravity.CENTER_VERTICAL
						| Gravity.LEFT);
				tv.setPadding(60, 0, 0, 0);// left, top, right, bottom
				tv.setTextSize(20);
				tv.setTextColor(GetGasStationList.this.getResources().getColor(R.color.black));
				return tv;
			}

			public View getChildView(int groupPosition, int childPosition,
					boolean isLastChild, View convertView, ViewGroup parent) {
				// 创建 一个 TextView 实例
				TextView tv = getTextView();
				// Child rows override the text size and padding set by getTextView.
				tv.setTextSize(18);
				tv.setBackgroundResource(R.drawable.bg_list2);
				tv.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_pump, 0, 0, 0);
				tv.setPadding(20, 0, 0, 0);
				// 获取 子项 并设置
				tv
						.setText(getChild(groupPosition, childPosition)
								.toString());
				return tv;
			}

			public Object getGroup(int groupPosition) {
				// 获取当前组 hashmap
				HashMap<String, Object> item = gasStationGroupList
						.get(groupPosition);
				// 返回 当前组的 内容 字符串
				return item.get("ItemTitle");
			}

			public int getGroupCount() {
				return gasStationGroupList.size();
			}

			// Ids are plain positions. They stay stable only because the adapter is rebuilt
			// whenever the data changes.
			public long getGroupId(int groupPosition) {
				return groupPosition;// 返回下标
			}

			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				// 创建 一个 线性布局
				LinearLayout ll = new LinearLayout(GetGasStationList.this);
				// 设置为水平方向
				ll.setOrientation(LinearLayout.HORIZONTAL);
				// 创建 一个 TextView 实例
				TextView tv = getTextView();
				// 获取 当前组 字符串
				tv.setText(getGroup(groupPosition).toString());
				// 把 TextView 实例 加入 到 线性 布局中
				ll.addView(tv);
				// 返回 此线性 布局对象
				return ll;
			}

			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			public boolean hasStableIds() {

				return true;
			}

			public boolean areAllItemsEnabled() {
				return false;
			}

			public long getCombinedChildId(long groupId, long childId) {
				return 0;
			}

			public long getCombinedGroupId(long groupId) {
				return 0;
			}

			public boolean isEmpty() {
				return false;
			}

			public void onGroupCollapsed(int groupPosition) {

			}

			public void onGroupExpanded(int groupPosition) {

			}

			// No observers are kept, so the view never hears of changes. Fresh data needs a new
			// adapter, which putGroupListItem sets each time.
			public void registerDataSetObserver(DataSetObserver observer) {

			}

			public void unregisterDataSetObserver(DataSetObserver observer) {

			}

		};
		// 获取 ExpandableListView 实例
		ExpandableListView expandListView = (ExpandableListView) findViewById(R.id.group_list_expandableListView);
		// 把 上面 写的 数据适配器 a 放入 此ExpandableListView 实例 中
		expandListView.setAdapter(adapter);
	}

	// 获取当前组的加油站列表
	@SuppressWarnings("unchecked")
	public void initCurrentDeviceList() {
		List datas = DataCache.getInstance().getGasstations().getDatas();
		gasStationListDatas = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < datas.size(); i++) {
			GetgasstationResp vo = (GetgasstationResp) datas.get(i);
			String currentGroupName = DataCache.getInstance()
					.getCurrentGasStationGroupName();
			info("currentGroupName" + currentGroupName);
			String gasStationArea = vo.getArea();
			// A null area counts as empty. Otherwise it is trimmed, and matching ignores case.
			if (gasStationArea == null) {
				gasStationArea = "";
			} else {
				gasStationArea=gasStationArea.trim();
			}
				if (gasStationArea.equalsIgnoreCase(currentGroupName)) {
					loadGasStationListItem(vo);
				}
		}
		if (gasStationListDatas == null || gasStationListDatas.isEmpty()) {
			// Shown once for every group that ends up with no stations.
			showToolTipText("没有数据");
		}
	}

	// 加载加油站列表 传递过去的数据 对象 是 GetgasstationResp
	public void loadGasStationListItem(GetgasstationResp vo) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The adapter reads "ItemTitle" and the child click reads "obj"; keep these keys in step.
		map.put("ItemImage", R.drawable.icon_pump);
		// 保存对象
		map.put("obj", vo);
		// 保存名称
		map.put("ItemTitle", vo.getName());
		map.put("ItemArea", vo.getArea());
		gasStationListDatas.add(map);
	}

	/*
	 * 顶部标题栏方法
	 */

	public void topTitleClickHandler() {
		Bundle bundle = new Bundle();
		bundle.putString("from", GetGasStationList.class.getName());
		Intent intent = new Intent(GetGasStationList.this,
				SwicthCityPage.class);
		intent.putExtras(bundle);
		// Request code 0 is what onActivityResult checks for.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The city page returns RESULT_CANCELED, which is also the result when it is left without
		// setting one, so the page is rebuilt in both cases.
		if (requestCode == 0
				&& resultCode == RESULT_CANCELED) {
			// 改变标题城市
			initDatas();
			resetBaseinfo();
			List datas = DataCache.getInstance().getGasstations().getDatas();

			// 初始化 加油站区域集合
			initGroupNameList(datas);

			// 初始化 事件
			initsGroupsListener();
		}
	}

	@Override
	public void topLeftClickHandler() {
		finish();
	}

	@Override
	public void topRightClickHandler() {
		this.finish();
	}
}
