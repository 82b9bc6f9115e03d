/*
 * Shows a two-level expandable list: a first "常用路线" group holding the user's favourite devices,
 * then one group for each cached device group with the cached devices that belong to it.
 * initCurrentGroupList builds both levels from DataCache into static lists of string-keyed maps
 * that ExpandBaseAdapter renders, and it runs again on create, on resume and on return from the
 * city page. A group click may set DataCache's current group or show the membership dialog,
 * depending on the group's type. A device click stores the device as the current play device and
 * opens NewEnadlePtzAndPlayDevice, unless a test user is blocked. A checkbox click rebuilds the
 * full favourite id list and submits it through DeviceServices, and the reply rebuilds the lists.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.SwicthCityPage;
import com.zentalix.rock.gdtraffic.services.DeviceServices;
import com.zentalix.rock.gdtraffic.services.ServicesCallBack;
import com.zentalix.rock.gdtraffic.subview.other.ExpandBaseAdapter;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.VoUtil;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.vo.FindproductlistResp;
import com.zentalix.zb.http.vo.GrouplistResp;
import com.zentalix.zb.http.vo.MediaServerlistReq;
import com.zentalix.zb.http.vo.MediaServerlistResp;
import com.zentalix.zb.http.vo.MydevicelistResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;
import com.zentalix.zb.util.MediaServerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class GroupList extends SuperTopTitleActivity implements View.OnClickListener{
	private ExpandableListView expandListView;
	private ExpandBaseAdapter adapter;
	/**
	 * Written by the submit callbacks and returned by submitMydevice.
	 */
	private Boolean flag_C_CB = false;

	/**
	 * Static, so every instance shares it. Index 0 is the favourites group, because
	 * initCurrentGroupList empties the list and adds that group first. Each later entry is a
	 * cached group that is not type 2, holding its row fields and its child list under CHILD_LIST.
	 */
	public static List<HashMap<String, Object>> groupListDatas = new ArrayList<HashMap<String, Object>>();
	private static int curGroupIndex;
	/**
	 * Keys used in the row maps built below, for both group rows and device rows.
	 */
	private static final String CHILD_LIST = "CHILD_LIST";
	private static final String M_ID = "M_ID";
	private static final String D_ID = "D_ID";
	private static final String C_CB = "C_CB";
	private static final String OBJ = "OBJ";
	/**
	 * Scratch reference. initCurrentDeviceList points it at a fresh list for each group, and
	 * initCurrentGroupList stores that list as the group's CHILD_LIST. A child click reassigns it
	 * to the clicked group's list.
	 */
	public List<HashMap<String, Object>> deviceListDatas ;

	/**
	 * Child list of group 0. initsMydevices clears and refills this same object, so the reference
	 * held by the favourites group stays valid.
	 */
	public static List<HashMap<String, Object>> myDeviceListDatas = new ArrayList<HashMap<String, Object>>();
	/**
	 * Stays false until the first checkbox submit. onClick uses it to decide whether to change
	 * rows locally.
	 */
	private Boolean onClickFirst = false;
	private Boolean isDelete = false;
	/**
	 * Refreshed from the login user's isDefaultUser in initDatas. It gates group clicks, device
	 * clicks and the favourite checkboxes.
	 */
	public static Boolean isTestUser = true;
	/** 
	 * 呈现出group列表的同时 绑定device列表
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.info(getClass(), "****************onCreate()****************");
		setContentView(R.layout.a_activity_group_list_page_r);
		// initDatas must run first. It finds expandListView, which putGroupListItem and
		// initsGroupsListener use, and it sets isTestUser, which the group rows depend on.
		this.initDatas();//初始化本地数据
		this.resetBaseinfo();
		this.initCurrentGroupList();//初始化选中的列表
		this.initsGroupsListener();
	}


	public void initDatas() {
		isTestUser = this.getApp().getLoginUser().isDefaultUser();
		expandListView = (ExpandableListView) this.findViewById(R.id.group_list_expandableListView);
		super.initConfig("设备分组列表", true, "", true, "");
		top_right.setBackgroundResource(R.drawable.a_xml_top_rightbtn_map_open_handle);
		top_title_text.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_xl_down_blue, 0);
		// The title city comes from the product of the cached devices. When that city is null or
		// empty, the login user's city is used instead, and "市" is appended in both cases.
		String dataCity = DataCache.getInstance().getDevices().getProduct().getCity();
		if (dataCity == null || "".equals(dataCity)) {
			String tempCity=this.getApp().getLoginUser().getCity();
			resetTitile(tempCity+"市");
		}else{
			resetTitile(dataCity+"市");
		}
	}
	
	private void resetBaseinfo() {
		LogUtil.info(getClass(), DataCache.getInstance().print());
		// With no base info on the app, DataCache is reloaded from file and HttpServices is
		// started again. Any exception is only printed, so the lists below are built from whatever
		// the cache then holds.
		if (this.getApp().getBaseinfo() == null) {
			LogUtil.info(getClass(), "s重新设置BESEINFO");
			try {
				DataCache.getInstance().readFromFile();
				HttpServices.getInstance().startServices();//启动服务
			} catch (Exception e) {
				e.printStackTrace();
			}			
			LogUtil.info(getClass(), "s2:"+DataCache.getInstance().print());
		} else {
			LogUtil.info(getClass(), "s未重新设置BESEINFO");
		}
	}
	
	/**   
	 * 绑定一个分组列表的监听器 
	 * 绑定一个子列表的监听器
	 */
	public void initsGroupsListener() {
		expandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				HashMap<String, Object> item = groupListDatas.get(groupPosition);
				// The favourites group is recognised by its title first. Its see_able holds the
				// string "my_device", so the Integer cast below only applies to the other groups.
				if(!"常用路线".equals(item.get("ItemTitle").toString())){
					//父List点击事件
					LogUtil.info(getClass(), item.get("ItemTitle").toString());
					Integer see_able = (Integer)item.get("see_able");
					LogUtil.info(getClass(), see_able+"");
					GrouplistResp vo = (GrouplistResp)item.get(OBJ);
					// Type 0 sets the current group. Type 1 does so only for a member whose
					// product status is 1, and otherwise shows the order dialog. Types 1 and 2
					// both collapse the group, and other values do nothing.
					switch (see_able) {
					case 0:
						LogUtil.info(getClass(), item.get("ItemTitle").toString());
						DataCache.getInstance().setCurrentGroup(vo);
						break;
					case 1:{
						//判断是否已经是会员
						if (isTestUser || DataCache.getInstance().getGroups().getProduct().getStatus() != 1) {
							showOrderDialog();
							showToolTipText("此设备组暂未未开放");
						}else {
							info(item.get("ItemTitle").toString());
							DataCache.getInstance().setCurrentGroup(vo);
						}
						// cur_group_index is the group's index in the cached group list plus one,
						// to allow for the favourites group. For example, the first cached group
						// has index 0 and is stored as 1.
						expandListView.collapseGroup((Integer)item.get("cur_group_index"));
						break;
					}
					case 2:	{
						showToolTipText("此组CP商未开放");
						expandListView.collapseGroup((Integer)item.get("cur_group_index"));
						break;
					}
					}
					// Returning false in both branches leaves ExpandableListView's own expand and
					// collapse handling in place.
					return false;
				}else {
					return false;
				}
			}
		});
		expandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {//设置单个选项被点击的监听器
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,int childPosition, long id) {
				// Position 0 is the favourites group, so its rows are read from myDeviceListDatas
				// rather than from CHILD_LIST.
				if(groupPosition == 0){
					HashMap<String, Object> item = myDeviceListDatas.get(childPosition);
					// Media servers are cached per username. When none are cached, a
					// mediaserverList task is queued on HttpServices, and its handler stores the
					// deduplicated reply under the same username. Playback below starts without
					// waiting for that reply.
					Vector<MediaServerlistResp> mediaServerlistResp = DataCache.getInstance().getCurrentAccoutMediaServers().get(getApp().getLoginUser().getUsername());
					if (mediaServerlistResp == null) {
						MessageHandler messageHandler=new MessageHandler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (this.getHttpRespStatus()) {
								case 200:
									switch (this.getXmlRespStatus()) {
									case 200:
										Vector<Resp> datas = this.getDatas();
										
										Vector<MediaServerlistResp> mediaServerlistResps = MediaServerUtil.removeDuplicate(datas);
										DataCache.getInstance().getCurrentAccoutMediaServers().put(getApp().getLoginUser().getUsername(), mediaServerlistResps);
										logByToolTipText("加载用户数据成功");
										break;
									default:
										logByToolTipText("加载用户数据XML："+getXmlRespStatus());
									} 
									break;
								default:
									logByToolTipText("加载用户数据HTTP:"+getHttpRespStatus());
									break;
								} 
							}
						};
						Task task = new Task();
						task.setCmd(HttpCmd.mediaserverList.getValue());
						MediaServerlistReq vo = new MediaServerlistReq();
						vo.setUsername(getApp().getLoginUser().getUsername());
						vo.setPassword(getApp().getLoginUser().getPassword());
						vo.setAccount(getApp().getLoginUser().getUsername());
						vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
						task.setReqVo(vo);
						task.setHttpClient(HttpClient.getInstance());
						task.setHandler(messageHandler);
						HttpServices.getInstance().tasksQueues.put(task);
					}
					MydevicelistResp myresp  = (MydevicelistResp)item.get(OBJ);
					// The favourite is converted to a DevicelistResp, because the current play
					// device is held in that type.
					DevicelistResp mydevice =  VoUtil.mydevicelistResp2DevicelistResp(myresp);
					DataCache.getInstance().setCurrentPalyDevice(mydevice);
					Intent intent = new Intent();
					Log.i("data", "播放模式2"+mydevice.getId());
					intent.setClass(GroupList.this, NewEnadlePtzAndPlayDevice.class);
					try {
						startActivity(intent);
					} catch (Exception e) {
						info("intent.putExtras(bundle) : " + e.getMessage());
						e.printStackTrace();
					}
					
				}else{
					HashMap<String, Object> item = groupListDatas.get(groupPosition);//分组信息
					// The clicked group's child list is read back from the map that
					// initCurrentGroupList stored.
					deviceListDatas = (List<HashMap<String, Object>>) item.get(CHILD_LIST) ;//即该group的子项信息
					HashMap<String, Object> deviceListItem  = deviceListDatas.get(childPosition);
					// group_type is the owning group's type, which loadDeviceListItem copied into
					// every child. Test users can only play devices from type 0 groups.
					if (isTestUser && ((Integer)deviceListItem.get("group_type")) != 0) {
						Log.d("my_tag", "---GroupList---tempType---"+(Integer)deviceListItem.get("group_type"));
						showOrderDialog();
						showToolTipText("此设备暂未未开放");
					}else{
						DataCache.getInstance().setCurrentPalyDevice((DevicelistResp)deviceListItem.get(OBJ));
						Log.i("data", "播放模式1");
						IntentUtil.switchIntent(GroupList.this, NewEnadlePtzAndPlayDevice.class);
					}
				}
				return false;
			}
		});
		
	}
	
	/** 
	 * 未开通会员弹出订单对话框,并发送指令短信
	 * spnumber 发送短信的号码
	 * openkey  短信正文
	 */
	public void showOrderDialog(){
		// Called from group and device clicks when a membership check fails.
		showConfirmDialog("需要开通会员",
				"该道路视频资源需使用会员账号登陆才可观看。是否开通会员？",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens an SMS to the product's spnumber with openkey as the body. The
						// cache is rewritten to file before leaving, and a failure there is only
						// printed. With no current product there is no number, and the dialog just
						// closes.
						if (DataCache.getInstance().getCurrentFindproductlistResp() == null) {
							return;
						}
						Uri uri = Uri.parse("smsto:"+DataCache.getInstance().getCurrentFindproductlistResp().getSpnumber());
						try {		
							Intent it = new Intent(Intent.ACTION_SENDTO, uri);
							it.putExtra("sms_body", DataCache.getInstance().getCurrentFindproductlistResp().getOpenkey());
							try {
								DataCache.getInstance().deleteCacheFile();
								DataCache.getInstance().createCacheFile();
								DataCache.getInstance().writeToFile();
							} catch (Exception e) {
								e.printStackTrace();
							}
						    startActivity(it);
						} catch (Throwable e) {
						    showAlertDialog("当前设备不支持此功能.");
						}
					}
				});
	}
	
	/** 
	 * 初始化当前的组列表
	 */
	public void initCurrentGroupList() {
		// removeAll with the list itself empties it in place. Adding the favourites group next
		// keeps it at index 0, which the groupPosition == 0 and gIndex == 0 checks rely on.
		groupListDatas.removeAll(groupListDatas);
		addMydeviceListToGroupList();//加入我的线路
		List datas = DataCache.getInstance().getGroups().getDatas();
		FindproductlistResp product = DataCache.getInstance().getGroups().getProduct();
		// A missing product or city only shows a tooltip, and the groups are still built.
		if (product == null || product.getCity() == null) {
			showToolTipText("没有获取到城市信息");
		}
		for (int i = 0; i < datas.size(); i++) {
			GrouplistResp vo = (GrouplistResp)datas.get(i);
			// Type 2 groups never get a row.
			if(vo.getType() == 2)//跳过Cp商所占用的组
				continue;
			else{
				HashMap<String, Object> map = new HashMap<String, Object>(); 
				//进行是否开通会员的判断
				if (!isTestUser && DataCache.getInstance().getCurrentFindproductlistResp() != null && DataCache.getInstance().getCurrentFindproductlistResp().getStatus() == 1)
				{							//设置group图标
					if (vo.getType() == 0 || vo.getType() == 1) {//0,1两组不用开通会员
						map.put("ItemImage", R.drawable.icon_camera);//图像资源的ID
					}else{
						map.put("ItemImage", R.drawable.icon_camera_gray);//根据用户开通会员与否来显示不同的照相机
					}
				}else {
					if (vo.getType() == 0) {
						map.put("ItemImage", R.drawable.icon_camera);
					}else {
						map.put("ItemImage", R.drawable.icon_camera_gray);
					}
				}
				//判断是否开通会员 设置提示文字
				if (!isTestUser && DataCache.getInstance().getCurrentFindproductlistResp() != null && DataCache.getInstance().getCurrentFindproductlistResp().getStatus() == 1) 
				{
					if (vo.getType() == 0 || vo.getType() == 1) {//0,1两组不用开通会员
						map.put("ItemText", "");
					}else{
						map.put("ItemText", "需开通会员才可观看");
					}
				}else {
					if (vo.getType() == 0) {
						map.put("ItemText", "");
					}else{
						map.put("ItemText", "需开通会员才可观看");
					}
				}
				map.put("cur_group_index", i+1);
				map.put("ItemTitle", vo.getName());
				map.put("groupid", vo.getId());//分组id
				map.put("see_able", vo.getType());//分组类型
				map.put(OBJ, vo);
				// The current group must be set before initCurrentDeviceList runs, because it
				// filters devices by DataCache's current group id. When the loop ends, the current
				// group is the last group that was not skipped.
				DataCache.getInstance().setCurrentGroup(vo);
				initCurrentDeviceList(vo.getType());//初始化该分组下子列表的列表
				// deviceListDatas now refers to the list that initCurrentDeviceList just built for
				// this group.
				map.put(CHILD_LIST, deviceListDatas);
				groupListDatas.add(map);
			}
		}
		putGroupListItem();//呈现group项列表
	} 
	
	/** 
	 * 设置group项列表，每个group项绑定上相应的子列表项
	 */
	public void putGroupListItem() {
		// A new adapter is created on every rebuild. The activity is passed as the click listener,
		// and onClick expects checkbox views tagged as "group,child".
		adapter = new ExpandBaseAdapter(this, groupListDatas, this);//adapter对象绑定了设备组列表
		expandListView.setAdapter(adapter);
	}
	
	public void addMydeviceListToGroupList() {
		initsMydevices();
		// In the favourites group, groupid, see_able and OBJ hold the string "my_device" in place
		// of group values.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.icon_camera);
		map.put("ItemText", "我的常用路线");
		map.put("ItemTitle", "常用路线");
		map.put("groupid", "my_device");
		map.put("see_able", "my_device");   
		map.put(OBJ, "my_device");
		map.put(CHILD_LIST, myDeviceListDatas);
		groupListDatas.add(map);
	}

	public void initsMydevices() {
		List datas = DataCache.getInstance().getMyDevices();
		// Cleared in place rather than replaced, so group 0 keeps pointing at this list.
		myDeviceListDatas.clear();
		for (int i = 0; i < datas.size(); i++) {
			MydevicelistResp vo = (MydevicelistResp)datas.get(i);
			loadMyDeviceListItem(vo);
		}
		
	}
	public void loadMyDeviceListItem(MydevicelistResp vo) {
		HashMap<String, Object> map = new HashMap<String, Object>(); 
		map.put("ItemImage", R.drawable.icon_camera);
		map.put(OBJ, vo);
		map.put(M_ID, vo.getId());
		map.put("ItemTitle", vo.getName());
		map.put("url", vo.getUrl());
		map.put("image_url", vo.getImgurl());
		// Favourites are always checked and always get group_type 0, so the test-user check on
		// child clicks never blocks them.
		map.put("group_type", 0);
		String ipcam_info = vo.getName();
		// A null or empty name falls back to the device id as the camera label.
		if(ipcam_info == null || ipcam_info.equals("")){
			ipcam_info = vo.getId();
		}
		map.put("ipcam_info", ipcam_info);
		map.put(C_CB, true);
		myDeviceListDatas.add(map);
	}
	/** 
	 * 初始化当前的设备列表
	 */
	public void initCurrentDeviceList(int groupType) {
		// The current group id selects one of three modes. "all_device" takes every device.
		// "default_device" takes devices whose group id matches no cached group. Any other id
		// takes devices whose trimmed group id equals it exactly.
		List datas = DataCache.getInstance().getDevices().getDatas();
		deviceListDatas = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < datas.size(); i++) {
			DevicelistResp vo = (DevicelistResp)datas.get(i);
			String currentgroupid = DataCache.getInstance().getCurrentGroup().getId();
			info("currentgroupid"+currentgroupid);
			String deviceGroupId = vo.getGroupid();
			info("devicegroup"+vo.getName()+deviceGroupId);
			// A null group id becomes an empty string, so the trim and the comparisons below never
			// run on null.
			if (deviceGroupId == null) {
				deviceGroupId ="";
			}else {
				deviceGroupId = deviceGroupId.trim();
			}
			if (currentgroupid.equalsIgnoreCase("all_device")) {
				loadDeviceListItem(vo, groupType);
			}else if(currentgroupid.equalsIgnoreCase("default_device")){
				List groups = DataCache.getInstance().getGroups().getDatas();
				boolean isfind = isFindGroup(groups , deviceGroupId);
				LogUtil.info(getClass(), deviceGroupId+" is find : "+isfind);
				if(!isfind){
					loadDeviceListItem(vo, groupType);
				}
			}else if(deviceGroupId.equals(currentgroupid)){
				loadDeviceListItem(vo, groupType);
			}
		}
		// The tooltip is shown for each group that ends up empty, and that group's child list
		// stays empty.
		if(deviceListDatas == null || deviceListDatas.isEmpty())//没有数据
			showToolTipText("没有数据");
	}

	private boolean isFindGroup(List<GrouplistResp> groups,String devicegroup) {
		LogUtil.info(getClass(), groups.size()+" "+groups);
		boolean isFind = false;
		for (GrouplistResp group : groups) {
			// The comparison ignores case and trims the group's id. The device's group id was
			// already trimmed by the caller.
			if(devicegroup.equalsIgnoreCase(group.getId().trim())){
				isFind = true;
				break;
			}
		}
		return isFind;
	}
	
	/** 
	 * 为指定设备加载信息于deviceListDatas设备列表
	 */
	public void loadDeviceListItem(DevicelistResp vo,int groupType){
		HashMap<String, Object> map = new HashMap<String, Object>(); 
		map.put("ItemImage", R.drawable.icon_camera);
		map.put(OBJ, vo);
		map.put(D_ID, vo.getId());
		map.put("ItemTitle", vo.getName());
		map.put("url", vo.getUrl());
		map.put("image_url", vo.getImgurl());
		String ipcam_info = vo.getName();
		if(ipcam_info == null || ipcam_info.equals("")){
			ipcam_info = vo.getId();
		}
		map.put("ipcam_info", ipcam_info);
		map.put("show_more_info", vo.getSeqid());
		//分组类型
		map.put("group_type", groupType);
		map.put(C_CB, false);
		// The checkbox starts checked when the device id appears among the cached favourites. The
		// list is scanned once for each device.
		List list = DataCache.getInstance().getMyDevices();
		for (int i = 0; i< list.size();i ++){
			MydevicelistResp my = (MydevicelistResp)list.get(i);
			if (my.getId().equals(vo.getId())) {
				map.put(C_CB, true);
				break;
			}
		}
		deviceListDatas.add(map);
	}
	
	/**
	 * The callbacks set flag_C_CB, and the value returned is whatever flag_C_CB holds when
	 * configMyDeviceList returns, which is the previous submit's result. So the reply sets the rows
	 * and checkboxes: after a successful submit, the cached favourites become the submitted ones,
	 * the my-device list is fetched again and the group list is rebuilt from it, or from the
	 * submitted ones when that fetch fails; a failed submit rebuilds it from the unchanged cache.
	 */
	public Boolean submitMydevice(List<String> ipcamids) {
		DeviceServices ds = new DeviceServices();
		ds.setContext(GroupList.this);
		// The progress dialog is dismissed in every callback below, on both the success and the
		// failure paths.
		progressDialog.show();
		progressDialog.setMessage("正在提交数据.请稍等...");
		ds.configMyDeviceList(ipcamids,getApp().getLoginUser(), getApp().getBaseinfo(), new ServicesCallBack() {
					
					@Override
					public void successCallback(Vector datas) {
						DataCache.getInstance().setMyDevices(submittedMydevices(ipcamids));
						ds.getMyDeviceList(getApp().getLoginUser(),
								getApp().getBaseinfo(),
								new ServicesCallBack() {
									@Override
									public void successCallback(Vector datas) {
										progressDialog.dismiss();
										showToolTipText("提交成功");
										DataCache.getInstance().setMyDevices(datas);
										initCurrentGroupList();
										flag_C_CB = true;
									}

									@Override
									public void shandleXmlNot200(
											int status) {
										progressDialog.dismiss();
										initCurrentGroupList();
										flag_C_CB = false;
									}

									@Override
									public void shandleHttpNot200(
											int status) {
										progressDialog.dismiss();
										initCurrentGroupList();
										flag_C_CB = false;
									}

								});
					}

					@Override
					public void shandleXmlNot200(int status) {
						progressDialog.dismiss();
						initCurrentGroupList();
						showToolTipText("提交失败");
						flag_C_CB = false;
					}

					@Override
					public void shandleHttpNot200(int status) {
						progressDialog.dismiss();
						initCurrentGroupList();
						showToolTipText("提交失败");
						flag_C_CB = false;
					}
				});
		
		return flag_C_CB;
	}

	/** The favourites of the submitted ids, in their order, from the cached favourites and devices. */
	private List<MydevicelistResp> submittedMydevices(List<String> ipcamids) {
		List<MydevicelistResp> submitted = new ArrayList<MydevicelistResp>();
		for (String id : ipcamids) {
			MydevicelistResp found = null;
			// For each id, a cached favourite is used when one exists, and otherwise a cached
			// device converted to a favourite. Ids matching neither are dropped. For example, with
			// ids [a, b], where a is a favourite and b is only a device, the result is [favourite
			// a, converted b].
			for (Object my : DataCache.getInstance().getMyDevices()) {
				if (found == null && id.equals(((MydevicelistResp) my).getId())) {
					found = (MydevicelistResp) my;
				}
			}
			for (Object device : DataCache.getInstance().getDevices().getDatas()) {
				if (found == null && id.equals(((DevicelistResp) device).getId())) {
					found = VoUtil.devicelistResp2MydevicelistResp((DevicelistResp) device);
				}
			}
			if (found != null) {
				submitted.add(found);
			}
		}
		return submitted;
	}
	@Override
	protected void onResume() {
		// The list view is found again and the lists are rebuilt, so favourites changed elsewhere
		// show up on return. The listeners are then attached again.
		expandListView = (ExpandableListView) this.findViewById(R.id.group_list_expandableListView);
		this.initCurrentGroupList();//初始化选中的列表
		this.initsGroupsListener();
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the city page started in topTitleClickHandler, which returns
		// RESULT_CANCELED. Title, base info and lists are rebuilt for the chosen
		// city.
		if(requestCode == 0 && resultCode == RESULT_CANCELED){
			this.initDatas();
			this.resetBaseinfo();
			this.initCurrentGroupList();//初始化选中的列表
			this.initsGroupsListener();
		}
	}

	@Override
	public void onClick(View v) {
		// The submission always starts from every cached favourite id. One id is then removed or
		// added below, and the whole list is sent.
		List<String> ipcamids = new ArrayList<String>();
		List myDevicesList= DataCache.getInstance().getMyDevices();
		for(int i = 0;i<myDevicesList.size();i++){
			MydevicelistResp my = (MydevicelistResp)myDevicesList.get(i);
			ipcamids.add(my.getId());
		}
		if (v.getId() == R.id.multiple_checkbox) {
			// The tag holds "group,child" indexes. For example, "2,5" selects child 5 of group 2
			// in groupListDatas.
			String[] temptag = v.getTag().toString().split(",");
			int  gIndex = Integer.parseInt(temptag[0]);
			int  cIndex = Integer.parseInt(temptag[1]);
			List<HashMap<String, Object>> tempChildList= (List<HashMap<String, Object>>) groupListDatas.get(gIndex).get(CHILD_LIST);
			Map<String, Object> map = tempChildList.get(cIndex);
			// For test users the checkbox is unchecked again and nothing is submitted.
			if (isTestUser) {
				showToolTipText("体验用户暂时没有开放收藏功能!");
				((CheckBox) v).setChecked(false);
			}else{
				// In the favourites group, the tick can only mean removing the favourite. Its id
				// leaves the list, and rows with the same title in other groups are unticked.
				if (gIndex == 0) {
					MydevicelistResp my = (MydevicelistResp)tempChildList.get(cIndex).get(OBJ);
					ipcamids.remove(my.getId());
					changeMyCheckBox((String) tempChildList.get(cIndex).get("ItemTitle"));
					Boolean isCollectOK = submitMydevice(ipcamids);
					// On the first click the row is changed locally whatever the submit returns.
					// Later clicks change it only when isCollectOK is true. The reply then
					// rebuilds the list either way.
					if (onClickFirst == false) {
						onClickFirst = true;
						tempChildList.remove(cIndex);
					}
					if (isCollectOK) {
						tempChildList.remove(cIndex);
					}
					adapter.notifyDataSetChanged();
					expandListView.expandGroup(0);
				}else {
					DevicelistResp mr = (DevicelistResp)tempChildList.get(cIndex).get(OBJ);
					List<HashMap<String, Object>> myList= (List<HashMap<String, Object>>) groupListDatas.get(0).get(CHILD_LIST);
					// A checked device is removed from the favourite ids, together with its
					// favourites row, matched by id. An unchecked one is added to the ids, and its
					// position is recorded under collect_tag.
					if ((Boolean)map.get(C_CB)) {
						ipcamids.remove(mr.getId());
						for (int i =0;i<myList.size();i++) {
							if (mr.getId() != null && mr.getId().equals(((MydevicelistResp)(myList.get(i).get(OBJ))).getId())) {
								myList.remove(i);
								break;
							}
						}
						
						adapter.notifyDataSetChanged();
					}else {
						map.put("collect_tag", gIndex+","+cIndex);
						ipcamids.add(mr.getId());
					}
					Boolean isCollectOK = submitMydevice(ipcamids);
						// C_CB is read after the submit call, and both branches below set the row
						// to its opposite.
						Boolean wasChecked = (Boolean)map.get(C_CB);
						if (onClickFirst == false) {
							onClickFirst = true;
							((CheckBox) v).setChecked(!wasChecked);
							map.put(C_CB, !wasChecked);
						}
						if (isCollectOK) {
							((CheckBox) v).setChecked(!wasChecked);
							map.put(C_CB, !wasChecked);
						}
						adapter.notifyDataSetChanged();
						// The favourites group is collapsed after a change in any other group.
						expandListView.collapseGroup(0);
				}
			}
		}
		
	}
	
	private void changeMyCheckBox(String name) {
		// Starts at 1 to skip the my-devices group. Rows match by title (a null one too), not by id.
		for (int i = 1;i<groupListDatas.size();i++) {
			List<HashMap<String, Object>> myList= (List<HashMap<String, Object>>) groupListDatas.get(i).get(CHILD_LIST);
			for (int j =0;j<myList.size();j++) {
				Map<String, Object> map = myList.get(j);
				if(TextUtils.equals(name, (String) map.get("ItemTitle"))){
					map.put(C_CB, false);
				}
			}
		}
		
	}
	@Override
	public void topTitleClickHandler() {
		// The "from" extra carries this class name. Request code 0 is what onActivityResult checks
		// for.
		Bundle bundle = new Bundle();
		bundle.putString("from", GroupList.class.getName());
		Intent intent = new Intent(GroupList.this, SwicthCityPage.class);
		intent.putExtras(bundle);
		startActivityForResult(intent,0);
	}
	@Override
	public void topLeftClickHandler() {
		this.finish();
	}
	@Override
	public void topRightClickHandler() {
		this.finish();
	}
}
