/*
 * Builds a Baidu map overlay with one marker for each device in the cached group and device lists,
 * and opens playback or a membership prompt when a marker is tapped. The constructor fills
 * deviceListDatas through initCurrentGroupList, initCurrentDeviceList and loadDeviceListItem. It
 * then picks a default device to centre the map on, builds mGeoList from the same entries in the
 * same order, and calls populate(). Marker i and entry i are the same device, and onTap(int)
 * relies on this to read the group type and device. State is shared with BMapGroupList through its
 * static map view, popup view and context, and with DataCache, which receives the device to play.
 */
package com.zentalix.rock.gdtraffic.vo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.business.BMapGroupList;
import com.zentalix.rock.gdtraffic.activity.business.NewEnadlePtzAndPlayDevice;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.vo.FindproductlistResp;
import com.zentalix.zb.http.vo.GrouplistResp;
import com.zentalix.zb.util.IntentUtil;
import com.zentalix.zb.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OverItemT extends ItemizedOverlay<OverlayItem> {
	private Context mContext;
	private Drawable marker;
	/**
	 * One map per loaded device, keyed by strings; "obj" holds the DevicelistResp and "group_type"
	 * the type of the group it was loaded under. The list is kept index-parallel to mGeoList.
	 */
	private List<HashMap<String, Object>> deviceListDatas;
	/**
	 * Markers handed to the base overlay through size() and createItem(); the list must be
	 * complete before populate() is called.
	 */
	public List<OverlayItem> mGeoList;
	/**
	 * Device whose coordinates centre the map and also place devices that have no location.
	 */
	private DevicelistResp defVo;
	// 默认用户
	private boolean isDefaultUser = true;
	/**
	 * Access result of the most recent tap; the popup listener reads it at click time, not when
	 * the listener is installed.
	 */
	private boolean isSeeable = true;

	public OverItemT(Drawable marker, Context context, int size,
			boolean isdefaultUser) {
		super(boundCenterBottom(marker));
		this.isDefaultUser = isdefaultUser;
		this.marker = marker;
		this.mContext = context;
		mGeoList = new ArrayList<OverlayItem>();
		deviceListDatas = new ArrayList<HashMap<String, Object>>();
		// Fills deviceListDatas before anything below reads it; mContext must already be set
		// because this can show toasts.
		initCurrentGroupList();
		// Takes the first entry whose latitude is not -1. Only latitude is tested, and if no entry
		// passes, defVo is left at the last entry.
		for (int i = 0; i < deviceListDatas.size(); i++) {
			defVo = (DevicelistResp) deviceListDatas.get(i).get("obj");
			if (-1 != defVo.getLatitude()) {
				break;
			}
		}
		if (deviceListDatas != null && !deviceListDatas.isEmpty()
				&& deviceListDatas.size() > 0) {
			// Degrees become integer microdegrees: 23.125 * 1E6 = 23125000, and the cast drops any
			// further decimals.
			GeoPoint defGeoPoint = new GeoPoint(
					(int) (defVo.getLatitude() * 1E6),
					(int) (defVo.getLongitude() * 1E6));
			// Stored on BMapGroupList, then the map is zoomed to level 15 and animated there;
			// BMapGroupList.mMapView must exist before construction.
			BMapGroupList.defaultPoint = defGeoPoint;
			BMapGroupList.mMapView.getController().setZoom(15);
			BMapGroupList.mMapView.getController().animateTo(defGeoPoint);
		}
		Log.d("my_tag", "---OverItemT---datas.size---" + deviceListDatas.size()
				+ "---");
		mGeoList.clear();
		for (int i = 0; i < deviceListDatas.size(); i++) {
			DevicelistResp vo = (DevicelistResp) deviceListDatas.get(i)
					.get("obj");
			if (-1 != vo.getLatitude() && -1 != vo.getLongitude()) {
				GeoPoint voGeoPoint = new GeoPoint(
						(int) (vo.getLatitude() * 1E6),
						(int) (vo.getLongitude() * 1E6));
				// The empty string is the item title, which draw() paints; the device name is the
				// snippet, which onTap(int) puts in the popup.
				mGeoList.add(new OverlayItem(voGeoPoint, "", vo.getName()));
			} else {
				// A device without coordinates still gets a marker, stacked on the default
				// device's point and showing its own name. This keeps marker indices aligned with
				// deviceListDatas.
				GeoPoint defGeoPoint = new GeoPoint(
						(int) (defVo.getLatitude() * 1E6),
						(int) (defVo.getLongitude() * 1E6));
				mGeoList.add(new OverlayItem(defGeoPoint, "", vo.getName()));
			}
		}
		// populate() reads size() and createItem(i) for every index, so it must come after
		// mGeoList is complete.
		populate();
	}

	/**
	 * Re-reads mGeoList into the base overlay; call it after changing the public mGeoList.
	 */
	public void updateOverlay() {
		populate();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		// Walks items from last to first and paints each title 30 px left of its projected point;
		// the base class then draws the markers over the text.
		for (int index = size() - 1; index >= 0; index--) { // 遍历mGeoList
			OverlayItem overLayItem = getItem(index); // 得到给定索引的item
			String title = overLayItem.getTitle();
			/**
			 * 将经纬度变换到相对于MapView左上角原点的相对坐标
			 */
			Point point = projection
					.toPixels(overLayItem.getPoint(), null);
			// 绘制文本
			Paint paintText = new Paint();
			paintText.setColor(Color.BLUE);
			paintText.setTextSize(15);
			canvas.drawText(title, point.x - 30, point.y, paintText); // 绘制文本
		}
		super.draw(canvas, mapView, shadow);
		boundCenterBottom(marker);
	}

	@Override
	protected OverlayItem createItem(int i) {

		// The index is the one populate() used, so items come back in mGeoList order.
		return mGeoList.get(i);
	}

	@Override
	public int size() {
		return mGeoList.size();
	}

	@Override
	protected boolean onTap(int i) {
		// Focuses the tapped marker and moves the shared popup so its bottom centre sits on the
		// marker's point.
		setFocus(mGeoList.get(i));
		GeoPoint pt = mGeoList.get(i).getPoint();
		BMapGroupList.mMapView.updateViewLayout(BMapGroupList.mPopView,
				new MapView.LayoutParams(
						MapView.LayoutParams.WRAP_CONTENT,
						MapView.LayoutParams.WRAP_CONTENT, pt,
						MapView.LayoutParams.BOTTOM_CENTER));
		BMapGroupList.mPopView.setVisibility(View.VISIBLE);
		TextView popviewTV = (TextView) BMapGroupList.mPopView
				.findViewById(R.id.pop_name);
		popviewTV.setText(mGeoList.get(i).getSnippet());

		HashMap<String, Object> tempHashmap = deviceListDatas.get(i);
		// Example: a default user tapping a device loaded under a type-1 group gets isSeeable
		// false, while a non-default user whose product status is 1 gets true.
		int tempType = (Integer) tempHashmap.get("group_type");
		// The tapped entry itself plays, located or not, so access is judged on the device played.
		DevicelistResp tempDeviceResp = (DevicelistResp) tempHashmap.get("obj");
		/**
		 * 非默认用户且状态为1时，类型为0或1的组可观看；其余情况只有类型为0的组可观看。
		 */
		if (!isDefaultUser
				&& DataCache.getInstance().getCurrentFindproductlistResp() != null
				&& DataCache.getInstance().getCurrentFindproductlistResp()
						.getStatus() == 1) {
			if (tempType == 0 || tempType == 1) {
				isSeeable = true;
			} else {
				isSeeable = false;
			}
		} else {
			if (tempType == 0) {
				isSeeable = true;
			} else {
				isSeeable = false;
			}
		}
		// Recorded before any click, so the device is set even when access is then refused.
		DataCache.getInstance().setCurrentPalyDevice(tempDeviceResp);
		// Each tap replaces the popup's listener, so a click acts on the latest tapped device.
		BMapGroupList.mPopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSeeable) {
					IntentUtil.switchIntent(BMapGroupList.context,
							NewEnadlePtzAndPlayDevice.class);
				} else {
					showOrderDialog();
					Toast.makeText(mContext, "暂未开放！", Toast.LENGTH_SHORT).show();
				}

			}

		});
		return true;
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		// Hides the popup first. If the tap hits a marker, the base class then calls onTap(int),
		// which shows it again, so only a tap on empty map leaves it hidden.
		BMapGroupList.mPopView.setVisibility(View.GONE);
		return super.onTap(point, mapView);
	}

	/**
	 * Walks the cached groups, skips type 2, and appends each group's devices in group order. A
	 * device can be appended several times, for example under an all_device group and again under
	 * its own group, and each copy gets its own marker.
	 */
	public void initCurrentGroupList() {
		List grouplist = DataCache.getInstance().getGroups().getDatas();
		FindproductlistResp product = DataCache.getInstance().getGroups()
				.getProduct();
		// A missing product or city only raises a toast; loading continues.
		if (product == null || product.getCity() == null) {
			Toast.makeText(mContext, "没有获取到城市信息", Toast.LENGTH_LONG).show();
		}
		// Clearing lets a repeated call rebuild the list instead of appending to it.
		deviceListDatas.clear();
		for (int i = 0; i < grouplist.size(); i++) {
			GrouplistResp vo = (GrouplistResp) grouplist.get(i);
			if (vo.getType() == 2) {
				continue;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (!isDefaultUser
					&& DataCache.getInstance().getCurrentFindproductlistResp() != null
					&& DataCache.getInstance().getCurrentFindproductlistResp()
							.getStatus() == 1) {
				if (vo.getType() == 0 || vo.getType() == 1) {
					map.put("ItemText", "");
				} else {
					map.put("ItemText", "需开通会员才可观看");
				}
			} else {
				if (vo.getType() == 0) {
					map.put("ItemText", "");
				} else {
					map.put("ItemText", "需开通会员才可观看");
				}
			}
			map.put("ItemTitle", vo.getName());
			map.put("groupid", vo.getId());
			map.put("see_able", vo.getType());
			map.put("obj", vo);
			initCurrentDeviceList(vo);
		}
	}

	/**
	 * Matches each cached device against one group. all_device takes every device, default_device
	 * takes devices whose group id matches no cached group, and any other group takes devices
	 * whose trimmed group id equals its id exactly.
	 */
	public void initCurrentDeviceList(GrouplistResp groupVO) {
		List datas = DataCache.getInstance().getDevices().getDatas();
		for (int i = 0; i < datas.size(); i++) {
			DevicelistResp vo = (DevicelistResp) datas.get(i);
			int groupType = groupVO.getType();
			String currentgroupid = groupVO.getId();
			String deviceGroupId = vo.getGroupid();
			// A null group id becomes "", so such a device matches no ordinary group whose id is
			// non-empty.
			if (deviceGroupId == null) {
				deviceGroupId = "";
			} else {
				deviceGroupId = deviceGroupId.trim();
			}

			if (currentgroupid.equalsIgnoreCase("all_device")) {// 所有视频
				loadDeviceListItem(vo, groupType);
			} else if (currentgroupid.equalsIgnoreCase("default_device")) { // 默认视频
				List groups = DataCache.getInstance().getGroups().getDatas();
				// This lookup trims and ignores case: device group " g7 " against group "G7"
				// counts as found. The ordinary-group test below is case-sensitive, so that device
				// lands in neither default_device nor G7.
				boolean isfind = isFindGroup(groups, deviceGroupId);
				LogUtil.info(getClass(),
						deviceGroupId + " is find : " + isfind);
				if (!isfind) {
					loadDeviceListItem(vo, groupType);
				}
			} else {// 普通分组列表
				if (deviceGroupId.equals(currentgroupid)) {
					loadDeviceListItem(vo, groupType);
				}
			}
		}

		// Runs after each group, so it tests the list built so far and can fire once per group
		// while the list is still empty.
		if (deviceListDatas == null || deviceListDatas.isEmpty()) {
			Toast.makeText(mContext, "没有数据", Toast.LENGTH_LONG).show();
		}
	}

	private boolean isFindGroup(List groups, String devicegroup) {
		boolean isFind = false;
		for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
			GrouplistResp group = (GrouplistResp) iterator.next();
			if (devicegroup.equalsIgnoreCase(group.getId().trim())) {
				isFind = true;
				break;
			}
		}
		return isFind;
	}

	/**
	 * Builds the per-device map; "obj" and "group_type" are the keys read by the constructor and
	 * onTap(int), and ipcam_info falls back to the device id when the name is null or empty.
	 */
	public void loadDeviceListItem(DevicelistResp vo, int groupType) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("obj", vo);
		map.put("id", vo.getId());
		map.put("ItemTitle", vo.getName());
		map.put("url", vo.getUrl());
		map.put("image_url", vo.getImgurl());
		String ipcam_info = vo.getName();
		if (ipcam_info == null || ipcam_info.equals("")) {
			ipcam_info = vo.getId();
		}
		map.put("ipcam_info", ipcam_info);
		map.put("show_more_info", vo.getSeqid());
		map.put("group_type", groupType);
		deviceListDatas.add(map);
	}

	/**
	 * The confirm button prepares an SMS to the current product's spnumber, with its openkey as
	 * the body.
	 */
	public void showOrderDialog() {
		showConfirmDialog(
						"需要开通会员",
						"该道路视频资源需使用会员账号登陆才可观看。是否开通会员？",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// No current product, no number to order by: the dialog just closes.
								if (DataCache.getInstance().getCurrentFindproductlistResp() == null) {
									return;
								}
								Uri uri = Uri.parse("smsto:"
										+ DataCache.getInstance()
												.getCurrentFindproductlistResp()
												.getSpnumber());
								// The cache file is rebuilt before the SMS app starts. A cache
								// failure is only printed and does not stop the SMS, while any
								// failure in building or starting the intent is caught and
								// dropped.
								try {
									Intent it = new Intent(
											Intent.ACTION_SENDTO, uri);
									it.putExtra(
											"sms_body",
											DataCache
													.getInstance()
													.getCurrentFindproductlistResp()
													.getOpenkey()); // 订购的内容
									// 重建缓存文件并写入当前数据
									try {
										DataCache.getInstance()
												.deleteCacheFile();
										DataCache.getInstance()
												.createCacheFile();
										DataCache.getInstance()
												.writeToFile();
									} catch (Exception e) {
										e.printStackTrace();
									}
									mContext.startActivity(it);

								} catch (java.lang.Throwable t) {
								}
							}
						});

	}
	
	/**
	 * The negative button has no listener and only dismisses; an exception while building or
	 * showing the dialog is printed, not thrown.
	 */
	public void showConfirmDialog(String title, String msg,
			DialogInterface.OnClickListener listener) {
		try {
			new AlertDialog.Builder(mContext)
					.setIcon(android.R.drawable.ic_dialog_alert).setTitle(title)
					.setMessage(msg)
					.setPositiveButton("确定", listener)
					.setNegativeButton("取消", null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
