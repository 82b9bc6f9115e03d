/*
 * Shows the cached parking lots as an expandable list grouped by area, and opens a detail screen
 * for the lot that is tapped. Both onCreate and the return from the city page run the same chain
 * of steps. Cached data is restored if the app lacks base info, and the title bar is set up. Then
 * the distinct area names are collected, one group map is built per area holding its lots, and an
 * adapter and click listeners are bound. Group building shares state through parkinglotListDatas
 * and the current group name held in DataCache. A child click stores the chosen lot in DataCache
 * before switching screens.
 */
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
import com.zentalix.zb.http.vo.GetparkinglotResp;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @功能描述:按区域分组显示停车场列表
 *
 */
public class GetParkinglotList extends SuperTopTitleActivity {

	
	/**
	 * Each entry holds "ItemTitle", the area name, and "parkinglot_list", that area's lot maps.
	 * The adapter and both click listeners read these keys by group position.
	 */
	public List<HashMap<String, Object>> parkinglotGroupList = new ArrayList<HashMap<String, Object>>(); // 停车场组列表
	
	/**
	 * Each initCurrentDeviceList call assigns a new list here, so after grouping it refers to the
	 * last group's list. The child click handler reassigns it to the clicked group's list.
	 */
	public List<HashMap<String, Object>> parkinglotListDatas ;// 停车场列表的数据源 。IMAGE标题，标题，IMAGE描述，描述
	
	/**
	 * Distinct area names in order of first appearance; initGroupNameList clears and rebuilds
	 * them.
	 */
	public List<String> parkinglotGroupNames = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.info(getClass(), "****************onCreate()****************");
		setContentView(R.layout.a_activity_group_list_page_r);
		
		// resetBaseinfo must run before initDatas, because initDatas reads the parking lot product
		// and the login user from cached data that resetBaseinfo may reload.
		resetBaseinfo();
		
		initDatas();
		
		List datas=DataCache.getInstance().getParkinglots().getDatas();
		
		initGroupNameList(datas);
		
		// The listeners are attached after initGroupNameList has set the adapter, and they look up
		// parkinglotGroupList by position.
		initsGroupsListener();
		

	}

	/**
	 * 
	 * @功能描述:类初始化数据
	 * 
	 */
	public void initDatas() {
		FindproductlistResp currentProduct =DataCache.getInstance().getCurrentFindproductlistResp();//当前产品
		// With a current product, the title carries its name and the right button gets the map
		// drawable; otherwise the title is generic and the button gets the list drawable.
		if(currentProduct!=null){
			super.initConfig(  currentProduct.getName()+"停车场列表", true,
				"",true, "");
			top_right.setBackgroundResource(R.drawable.a_xml_top_rightbtn_map_open_handle);
		}else{
			super.initConfig("停车场列表", true, "",  true, "");
			top_right.setBackgroundResource(R.drawable.a_xml_top_rightbtn_list_handle);
		}
		
		
		// The down arrow marks the title as tappable; topTitleClickHandler opens the city
		// switcher.
		top_title_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_xl_down_blue, 0);
		
		
		String dataCity=DataCache.getInstance().getParkinglots().getProduct().getCity();//从停车场产品上取得城市
		// The city comes from the parking lot product first and falls back to the logged-in user's
		// city when null or empty; for example, product city "广州" gives the title "广州市".
		if(dataCity!=null&&!"".equals(dataCity)){
			resetTitile(dataCity + "市");				 //重新定义标题上显示的文本信息 
		}else{
			String tempCity = getApp().getLoginUser().getCity(); // 从用户登录信息中取得城市
			resetTitile(tempCity + "市");				 //重新定义标题上显示的文本信息  
		}
		
	}

	
	private void resetBaseinfo(){
		
		LogUtil.info(getClass(), DataCache.getInstance().print());
		// DataCache is reloaded from file and HttpServices restarted only when base info is
		// missing. Any exception is printed and startup continues with whatever the cache holds.
		if(this.getApp().getBaseinfo()==null){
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
	

	

	public void initsGroupsListener(){
		ExpandableListView expandListView = (ExpandableListView) findViewById(R.id.group_list_expandableListView);
		
		expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			 
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// Records the tapped group's title as the current group name in DataCache;
				// returning false leaves expand and collapse to the list.
				HashMap<String, Object> item = parkinglotGroupList
						.get(groupPosition);
				String groupName=(String) item.get("ItemTitle");
				LogUtil.info(getClass(), item.get("ItemTitle").toString()); // 文件夹中的信息显示
				DataCache.getInstance().setCurrentParkinglotGroupName(groupName);// 存入当前选择的文件夹
				
				return false;
			}
		});		
		
		/***
		 * 点击后的动作监听
		 */
		expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				
				HashMap<String, Object> item = parkinglotGroupList.get(groupPosition);
				// Takes the clicked group's lot list and the child map at childPosition; its "obj"
				// entry is the GetparkinglotResp stored by loadParkinglotListItem.
				parkinglotListDatas = (List<HashMap<String, Object>>) item.get("parkinglot_list");// 获取这个字典中的停车场list
				
				
				HashMap<String, Object> parkinglotListItem =parkinglotListDatas.get(childPosition);
				
				// 重新定义当前停车场信息
				DataCache.getInstance().setCurrentParkinglotResp((GetparkinglotResp)parkinglotListItem.get("obj"));
				// 切换界面跳转到 ShowParkinglotInfo.class
				IntentUtil.switchIntent(GetParkinglotList.this,
						ShowParkinglotInfo.class);
				
				return false;
			}
		});
	}
	
	
	/**
	 * @功能描述:初始化组DATAS
	 * 
	 * @数据结构： AREA
	 * 
	 * @param datas
	 * 
	 */
	public void initGroupNameList(List datas) {
		
		FindproductlistResp product = DataCache.getInstance().getGroups().getProduct();
		// Without a product city it shows a tooltip and returns before clearing names, so the
		// previous groups and adapter stay as they were.
		if(product==null||product.getCity()==null){
			showToolTipText("没有获取到城市信息");
			return ;
		}
		
		parkinglotGroupNames.clear();//清楚原有的信息
		
		// Null or empty data shows a tooltip but still runs initCurrentGroupList with the emptied
		// names, which yields an empty group list.
		if (datas == null || datas.isEmpty()) {
			// 错误
			showToolTipText("没有数据");
		} else {

			// The first area is added before the loop. The duplicate check in loadGroupNameItem
			// then skips it, so groups appear in order of first appearance without duplicates.
			GetparkinglotResp firstVo = (GetparkinglotResp) datas.get(0);
			loadGroupNameItem(firstVo);

			// 如果有正确的数据则加载它们
			for (int i = 0; i < datas.size(); i++) {
				GetparkinglotResp vo = (GetparkinglotResp) datas.get(i);
				// 加载组项目信息
				loadGroupNameItem(vo);
			}
		}

		// 初始化 组列表
		
		initCurrentGroupList();
		
		
	}
	/**
	 * @param vo
	 * @function:加载组名称（区域），不重复添加
	 */
	public void loadGroupNameItem(GetparkinglotResp vo) {
		// The name is the area as initCurrentDeviceList matches it: null is "", the rest trimmed,
		// and duplicates are found ignoring case.
		String area = vo.getArea() == null ? "" : vo.getArea().trim();
		// Example: areas "天河 ", "天河" and "越秀" give the two names "天河" and "越秀".
		for (String name : parkinglotGroupNames) {
			if (name.equalsIgnoreCase(area)) {
				return;
			}
		}
		parkinglotGroupNames.add(area);
		
	}
	
	
	

	
	
	/***
	 * @Function 初始化组列表信息
	 */
	public void initCurrentGroupList(){

			// Empties the group list in place, keeping the same list object that the adapter
			// reads.
			parkinglotGroupList.removeAll(parkinglotGroupList);
			
			for (int i = 0; i < parkinglotGroupNames.size(); i++) {
				String curGroupName=parkinglotGroupNames.get(i).toString();
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("ItemTitle", curGroupName); //在parkinglotGroupNames 中取得所有组的项目名称
				
				//当前组名称确定后，重新定义当前组名称
				DataCache.getInstance().setCurrentParkinglotGroupName(curGroupName);
				
				//根据组名称取得组下所有停车场列表信息
				initCurrentDeviceList();
				
				// Stores the list just built; the next pass gives the field a fresh list, so each
				// group keeps its own.
				map.put("parkinglot_list", parkinglotListDatas);	
				parkinglotGroupList.add(map);
			}
						
			putGroupListItem();

	}
	
	
	
	/**
	 * @功能描述:将值加载到GROUP列表
	 * 
	 */
	public void putGroupListItem() {
		
		// 数据适配器
		ExpandableListAdapter adapter = new ExpandableListAdapter() {
			@Override
			public Object getChild(int groupPosition, int childPosition) {
				// 根据组位置和项目位置显示数据
				List<HashMap<String, Object>> curDeviceListDatas = (List<HashMap<String, Object>>)parkinglotGroupList.get(groupPosition).get("parkinglot_list");
				return curDeviceListDatas.get(childPosition).get("ItemTitle");
			}

			// 获取子项目的ID
			@Override
			public long getChildId(int groupPosition, int childPosition) {
				return childPosition;
			}

			@Override
			public int getChildrenCount(int groupPosition) {
				//根据组下标获取返回停车场TOTAL数据 
				List<HashMap<String, Object>>  curParkinglotList=(List<HashMap<String, Object>>) parkinglotGroupList.get(groupPosition).get("parkinglot_list");
				return curParkinglotList.size();
			}

			private TextView getTextView() {
				// Rows are full width with a fixed height of 80 pixels.
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				         ViewGroup.LayoutParams.FILL_PARENT, 80);
				
				TextView textView = new TextView(GetParkinglotList.this);
				 //设置TextView控件布局
				textView.setLayoutParams(lp);
				 // 垂直居中靠左
				textView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				// 左边距60px
				textView.setPadding(60, 0, 0, 0);
				// 设置字体大小
				textView.setTextSize(20);
				textView.setTextColor(GetParkinglotList.this.getResources().getColor(R.color.black));
				return textView;
			}
			
			@Override
			public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
					View convertView, ViewGroup parent) {
				// A new view is built on each call. Child rows replace the shared padding of 60
				// and text size of 20 with 20 and 18, and add the parking icon on the left.
				TextView textView = getTextView();
				textView.setPadding(20, 0, 0, 0);
				textView.setTextSize(18);
				textView.setBackgroundResource(R.drawable.bg_list2);					
				textView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_parking, 0, 0, 0);
				textView.setText(getChild(groupPosition, childPosition).toString());
				return textView;
			}

			// 组中的数据
			@Override
			public Object getGroup(int groupPosition) {
				// The group value is the area name stored under "ItemTitle".
				return parkinglotGroupList.get(groupPosition).get("ItemTitle");
			}

			@Override
			public int getGroupCount() {
				return parkinglotGroupList.size();
			}

			@Override
			public long getCombinedChildId(long groupId, long childId) {
				return 0;
			}

			@Override
			public long getCombinedGroupId(long groupId) {
				return 0;
			}

			// 组ID
			@Override
			public long getGroupId(int groupPosition) {
				return groupPosition;
			}

			// 组视图
			@Override
			public View getGroupView(int groupPosition, boolean isExpanded,
					View convertView, ViewGroup parent) {
				LinearLayout ll = new LinearLayout(GetParkinglotList.this);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				TextView textView = getTextView();
				
				textView.setText(getGroup(groupPosition).toString());
				ll.addView(textView);
				return ll;
			}

			@Override
			public boolean hasStableIds() {
				return true;
			}

			
			
			
			// 设置允许各项独立的方法。
			@Override
			public boolean isChildSelectable(int groupPosition, int childPosition) {
				return true;
			}

			@Override
			public boolean areAllItemsEnabled() {
				return false;
			}

			@Override
			public boolean isEmpty() {
				//返回空不启用
				return false;
			}

			@Override
			public void onGroupCollapsed(int groupPosition) {

			}

			@Override
			public void onGroupExpanded(int groupPosition) {

			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer) {

			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer) {

			}
		};
		ExpandableListView expandListView = (ExpandableListView) findViewById(R.id.group_list_expandableListView);
		expandListView.setAdapter(adapter);
	}
	
	

	/**
	 * @功能描述:值加载到当前停车场数据列表
	 * 
	 */
	public void initCurrentDeviceList() {
		
		// Every cached lot is scanned for each group. A lot is kept when its trimmed area, with
		// null treated as "", matches the current group name ignoring case. This is the same rule
		// loadGroupNameItem uses, so each lot lands in the group for its area.
		List datas=DataCache.getInstance().getParkinglots().getDatas();
		
		parkinglotListDatas= new ArrayList<HashMap<String, Object>>();	
			
		// 如果有正确的数据则加载它们
		for (int i = 0; i < datas.size(); i++) {
			
			GetparkinglotResp vo = (GetparkinglotResp) datas.get(i);
			
			//根据地域得到当前组的名称
			String currentGroupName = DataCache.getInstance().getCurrentParkinglotGroupName();
			info("currentGroupName"+currentGroupName);
			String cutTempArea =vo.getArea() ;//区域名称
			if(cutTempArea==null){
				cutTempArea="";
			}else{
				cutTempArea=cutTempArea.trim();
			}
			
			if (cutTempArea.equalsIgnoreCase(currentGroupName)) { // 如果是当前这个组，则放到最后的集合列表 
				// 根据返回停車場信息加載信息項
				loadParkinglotListItem(vo);
			}
		}
		
		// A group with no matching lots shows the "no data" tooltip, and its empty list is still
		// stored for that group.
		if (parkinglotListDatas == null || parkinglotListDatas.isEmpty()) {
			// 错误
			showToolTipText("没有数据");
			
		}
	}
	

	/**
	 * @param vo
	 */
	public void loadParkinglotListItem(GetparkinglotResp vo) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The click handler reads "obj" and the adapter reads "ItemTitle".
		map.put("ItemImage", R.drawable.icon_parking);
		map.put("obj",vo);
		map.put("ItemTitle", vo.getName());
		map.put("ItemArea", vo.getArea());
		parkinglotListDatas.add(map);
	}

	
	
	
	
	
	@Override
	public void topTitleClickHandler() {
		Bundle bundle = new Bundle();
		// Passes this class's name under "from", with request code 0, which onActivityResult
		// checks for.
		bundle.putString("from", GetParkinglotList.class.getName());			
		Intent intent = new Intent(GetParkinglotList.this, SwicthCityPage.class);				
		intent.putExtras(bundle);				
		startActivityForResult(intent, 0);	
		
	}
	
	
	/**
	 * 从城市切换页面返回后重新加载
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only for request code 0, the code topTitleClickHandler uses, together with
		// RESULT_CANCELED. The same steps as onCreate then run again in the same order.
		if(requestCode==0&&resultCode==RESULT_CANCELED){
			// 从存储文件中取得基础信息
			resetBaseinfo();
			// 初始化 信息
			initDatas();
			// 在数据里面取得地图中的所有信息
			List datas = DataCache.getInstance().getParkinglots().getDatas();
			//初始化 组信息
			
			initGroupNameList(datas);
			
			//设置对应的事件监听
			initsGroupsListener();
			
		}
	}

	@Override
	public void topLeftClickHandler() {
		//使用finish 关闭当前界面
		finish();
	}

	/**
	 * The right button closes the screen, the same as the left button.
	 */
	@Override
	public void topRightClickHandler() {
		//使用finish 关闭当前界面
		finish();
	}
}
