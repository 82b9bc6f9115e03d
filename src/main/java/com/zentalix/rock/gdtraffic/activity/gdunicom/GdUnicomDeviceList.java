/*
 * Shows the 神眼看家 devices for the account stored in settings and opens playback for a tapped
 * device. onCreate sends the saved account and password to the device-list call. The callback
 * turns each returned DevicelistResp into a row map in deviceDatas, then binds a MyUrlImageAdapter
 * over that list. A tap stores the row's DevicelistResp in DataCache before switching to
 * NewEnadlePtzAndPlayDevice. With no saved account the page sends the user to the account setup
 * page instead.
 */
package com.zentalix.rock.gdtraffic.activity.gdunicom;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.business.NewEnadlePtzAndPlayDevice;
import com.zentalix.rock.gdtraffic.services.SupeyeKangjia;
import com.zentalix.rock.gdtraffic.subview.MyUrlImageAdapter;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GdUnicomDeviceList extends SuperTopTitleActivity{

	/**
	 * Row maps shown by the list. ListView positions index straight into this list, and it is
	 * cleared before each load.
	 */
	public List<HashMap<String, Object>> deviceDatas = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		setContentView(R.layout.a_activity_device_page_r);
		super.initConfig("我的设备", true, "", true, "");
		// The right title button gets the user-switch drawable; topRightClickHandler asks for
		// confirmation and then opens the account setup page.
		top_right.setBackgroundResource(R.drawable.a_xml_top_rightbtn_login_handle);
		/**
		 * 加载神眼看家设备列表.
		 */
		initCurrentGroups();


		// The click listener is set before any adapter exists, and it only fires once
		// putProductListItem has bound rows.
		addProductListListener();
		
	}

	/**
	 * 点击进入设备播放.
	 */
	public void addProductListListener() {

		ListView listView = (ListView) findViewById(R.id.device_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The position indexes deviceDatas directly, which works because the adapter is
				// built over this same list. The "obj" entry holds the DevicelistResp that
				// loadItem stored.
				HashMap<String, Object> item =  deviceDatas.get(position);
				DataCache.getInstance().setCurrentPalyDevice((DevicelistResp)item.get("obj"));
				Bundle b = new Bundle();
				b.putString("from", GdUnicomDeviceList.class.getName());
				try {
					IntentUtil.switchIntent(GdUnicomDeviceList.this, NewEnadlePtzAndPlayDevice.class, b);
				} catch (Exception e) {
					info("intent.putExtras(bundle) : " + e.getMessage());
					e.printStackTrace();
				}
			}

		});
	}
	
	/**
	 * 根据当前用户选择的列表位置得到当前查询的item值.
	 * 
	 * @param position
	 * @return
	 */
	public HashMap<String, Object> getItemByPosition(int position) {
		return deviceDatas.get(position);
	}

	

	

	@Override
	protected void onPause() {
		super.onPause();
		info("****************************onPause****************************");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		info("****************************onPause****************************");
	}

	@Override
	protected void onStop() {
		super.onStop();
		info("****************************onStop****************************");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		info("****************************onDestroy****************************");
	}


	/**
	 * 加载自定义的 简单适配器.及给设备赋值到数组中.
	 */
	private void putProductListItem() {
		// The adapter maps each row's "ItemImage" and "ItemTitle" keys to the ItemImage and
		// ItemTitle views of the item layout.
		MyUrlImageAdapter adapter = new MyUrlImageAdapter(this, deviceDatas, R.layout.a_activity_device_list_item_l, new String[] { "ItemImage", "ItemTitle" }, new int[] { R.id.ItemImage, R.id.ItemTitle });
		ListView listView = (ListView) findViewById(R.id.device_list);
		listView.setAdapter(adapter);
	}


	/**
	 * 加载神眼看家设备列表, 未设置帐号时跳转到帐号设置页面.
	 */
	public void initCurrentGroups() {
		// An empty SYKJ_ACCOUNT means no account has been saved. The user is sent to the setup
		// page and no request is sent.
		if(settings.getString("SYKJ_ACCOUNT", "").equals("")){
			showToolTipText("请选设置神眼看家登陆信息.");
			IntentUtil.switchIntent(this, GdUnicomConfigSupereyeKJAccount.class, true);
		}else{
			// Clearing first keeps a repeated load from appending duplicate rows.
			deviceDatas.clear();
			try {
				progressDialog.setMessage("正在获取数据,请稍候...");
				progressDialog.show();
			} catch (Exception e) {
			}
			String sykj_account = settings.getString("SYKJ_ACCOUNT", "");
			String sykj_password  = settings.getString("SYKJ_PASSWORD", "");
			SupeyeKangjia.getDevicelistResp(sykj_account, sykj_password,getResources().getString(R.string.sykj_url), new MessageHandler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					try {
						progressDialog.dismiss();
					} catch (Exception e) {
					}

					// Each returned entry is cast to DevicelistResp and turned into a row. A null
					// or empty result only shows the hint, and no adapter is bound.
					if (getDatas() != null && !getDatas().isEmpty()) {
						for (int i = 0; i < getDatas().size(); i++) {
							DevicelistResp vo = (DevicelistResp) getDatas().get(i);
							loadItem(vo);
						}
						
						/**
						 * 最终如果还是没有数据的话会提示设置是否正确.
						 */
						if(deviceDatas == null || deviceDatas.isEmpty()){
							showToolTipText("没有数据,或者您的神眼看家帐号设置不正确.请重新设置");
						}
						
						// Binding happens only after every row has been added, inside the reply
						// callback.
						putProductListItem();
					} else {
						showToolTipText("没有数据,或者您的神眼看家帐号设置不正确.请重新设置");
					}
				}
			});
		}
	}
	/**
	 * 加载一个item到数组中.
	 * 
	 * @param vo
	 */
	public void loadItem(DevicelistResp vo) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Every device is set to channel 0 and type "IMAGIA" before it is stored, so the playback
		// page receives these values.
		vo.setCh(0);
		vo.setType("IMAGIA");
		map.put("ItemImage", R.drawable.icon_camera);// 添加图像资源的ID
		map.put("obj", vo);//放入对象.
		map.put("ItemTitle", vo.getName());// 设备名称做ItemText
		map.put("url", vo.getUrl());
		map.put("image_url", vo.getImgurl());
		String ipcam_info = vo.getName();
		// The label falls back to the device id when the name is null or empty.
		if(ipcam_info == null || ipcam_info.equals("")){
			ipcam_info = vo.getId();
		}
		// A sequence id of "-1" adds the "(演示)" suffix to the label; for example the name "Cam"
		// becomes "Cam(演示)".
		if("-1".equals(vo.getSeqid())){
			map.put("ipcam_info", ipcam_info+"(演示)");
		}else{
			map.put("ipcam_info", ipcam_info);
		}
		// The raw sequence id is also kept under "show_more_info".
		map.put("show_more_info", vo.getSeqid());
		deviceDatas.add(map);
	}

	@Override
	public void topLeftClickHandler() {
		finish();
	}

	@Override
	public void topRightClickHandler() {
		// Only the confirm button acts. It opens the setup page with this page as "from" and
		// finishes this page, so the list is fetched again the next time this page is created.
		showConfirmDialog("切换神眼看家用户", "你确定要切换神眼看家用户吗?", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle bundle = new Bundle();
				bundle.putString("from", GdUnicomDeviceList.class.getName());
				IntentUtil.switchIntent(GdUnicomDeviceList.this, GdUnicomConfigSupereyeKJAccount.class, bundle);
				finish();
			}
		});
	}

	@Override
	public void topTitleClickHandler() {
		
	}
	
	
	
}
