/*
 * Shows the user's camera devices fetched over HTTP and opens a player for the one tapped.
 * onCreate shows a progress dialog, then initCurrentGroups sends the first device-list request.
 * Its handler fills deviceDatas through loadItem and rebinds the ListView through
 * putProductListItem. When the stored account is not one of the two built-in ones,
 * getDevicelistResp sends a second request whose devices are appended to the same deviceDatas
 * before rebinding. The click listener reads deviceDatas by position, and the chosen device is
 * handed on through DataCache rather than through the intent.
 */
package com.zentalix.rock.gdtraffic.activity.supereyes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.HomePage;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.business.NewEnadlePtzAndPlayDevice;
import com.zentalix.rock.gdtraffic.services.WOSupwerEyes;
import com.zentalix.rock.gdtraffic.subview.MyUrlImageAdapter;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.DevicelistReq;
import com.zentalix.zb.http.vo.DevicelistResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 显示设备
 */

public class HNSupereyeWSYDeviceList extends SuperTopTitleActivity {

	/**
	 * One map per row, with keys "obj", "ItemTitle", "url", "image_url", "ipcam_info" and
	 * "show_more_info". Both response handlers, the adapter and the click listener share it, and
	 * the listener indexes it by list position, so rows must never be reordered apart from the
	 * adapter.
	 */
	public List<HashMap<String, Object>> deviceDatas = new ArrayList<HashMap<String, Object>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		info("****************************onCreate****************************");
		setContentView(R.layout.a_activity_device_page_r);
		super.initConfig("我的设备", true, "", true,"");
		// This button starts the account switch in topRightClickHandler.
		top_right.setBackgroundResource(R.drawable.a_xml_top_rightbtn_login_handle);
		progressDialog.setMessage("正在获取数据,请稍候...");
		progressDialog.show();
		// Either response handler dismisses the dialog; being cancelable lets the user back out if
		// no response ever arrives.
		progressDialog.setCancelable(true);
		// The request is asynchronous, so the listener is attached at once; until data arrives the
		// ListView has no adapter and nothing to click.
		initCurrentGroups();
		addProductListListener();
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
	 * Read from settings in initCurrentGroups and used only to decide on, and send, the second
	 * request.
	 */
	private String sykj_account,sykj_password;

	/********************************初始化***********************************************/
	
	public void initCurrentGroups(){
		// The defaults match the built-in account, so with nothing saved the second request is
		// skipped.
		sykj_account = settings.getString("SYKJ_ACCOUNT", "zwjtwsy");
		sykj_password = settings.getString("SYKJ_PASSWORD", "WSY_DEMO_PASSWORD");
		// The first request always uses the fixed built-in credentials, not the stored ones.
		WOSupwerEyes.getDevicelistResp("zwjtwsy", "WSY_DEMO_PASSWORD", getResources().getString(R.string.wsy_url), new MessageHandler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(progressDialog.isShowing()) 
					progressDialog.dismiss();
				Vector<Resp> datas = getDatas();
				if(datas != null && !datas.isEmpty()){
					// The list is cleared only here, so a repeated first response does not
					// duplicate rows, while second-request rows are appended after these.
					deviceDatas.clear();
					Log.d("my_tag", "HNSupereyeWSYDeviceList---getDatas---"+datas.size());
					for(int i = 0 ; i < datas.size() ; i++){ 
						DevicelistResp vo = (DevicelistResp)getDatas().get(i);
						// Only rows from the built-in account are forced to type "FUHO"; rows from
						// the second request keep their own type.
						vo.setType("FUHO");
						loadItem(vo);
					}
					// A new adapter is built over the whole list each time rather than notifying
					// the old one.
					putProductListItem();
					// For example, a stored account of "test" sends nothing more, while any other
					// name fetches that account's devices as well.
					if(!"zwjtwsy".equalsIgnoreCase(sykj_account)&&!"test".equalsIgnoreCase(sykj_account))
						getDevicelistResp(sykj_account, sykj_password, getResources().getString(R.string.wsy_url));
				}else{
					// When the first response is empty, the second request is never sent, even if
					// the user has an account of their own.
					showToolTipText( "没有数据,或者您的沃神眼帐号设置不正确.请重新设置");
				}
			};
		});
	}
	/**
	 * Builds a devicelist Task and puts it on the HttpServices queue. Its handler appends rows
	 * only when both the HTTP status and the XML status are 200 and data is present; other
	 * statuses go to handleHttpNot200 or handleXmlNot200. Unlike the first handler, it never
	 * clears deviceDatas.
	 */
	private void getDevicelistResp(String username,String password,String accessUrl){
		MessageHandler messageHandler = new MessageHandler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(progressDialog.isShowing()) 
					progressDialog.dismiss();
				switch (getHttpRespStatus()) {
				case 200:
					switch (getXmlRespStatus()) {
					case 200:
						Vector<Resp> datas = getDatas();
						if(datas != null && !datas.isEmpty()){
							Log.d("my_tag", "HNSupereyeWSYDeviceList---getDatas---"+datas.size());
							for(int i = 0 ; i < datas.size() ; i++){ 
								DevicelistResp vo = (DevicelistResp)getDatas().get(i);
								loadItem(vo);
							}
							putProductListItem();
						}else{
							showToolTipText( "没有数据,或者您的沃神眼帐号设置不正确.请重新设置");
						}
						break;
					default:
						handleXmlNot200(getXmlRespStatus());
						break;
					}
					break;
				default:
					handleHttpNot200(getHttpRespStatus());
					break;	
				}
			}
		};
		Task task = new Task();
		task.setCmd(HttpCmd.devicelist.getValue());
		DevicelistReq vo = new DevicelistReq();
		vo.setUsername(username);
		vo.setPassword(password);
		vo.setAccessUrl(accessUrl);
		// The opcode is set to the username as well.
		vo.setOpcode(username);
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}
	/**
	 * The shown label falls back to the id when the name is null or empty, and a seqid of "-1"
	 * marks a demo row with a "(演示)" suffix. For example, name "", id "C01" and seqid "-1" give
	 * "C01(演示)".
	 */
	public void loadItem(DevicelistResp vo){
		Log.d("my_tag", "---HNSupereyeWSYDeviceList---"+vo.getName()+"-"+vo.getType()+"-"+vo.getCh()+"-"+vo.getDevice_username()+"-"+vo.getEncode_type()+vo.getUrl());
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("obj", vo);
		map.put("ItemTitle", vo.getName());
		map.put("url", vo.getUrl());
		map.put("image_url", vo.getImgurl());
		String ipcam_info = vo.getName();
		if(ipcam_info == null || ipcam_info.equals("")){
			ipcam_info = vo.getId();
		}
		if("-1".equals(vo.getSeqid())){
			map.put("ipcam_info", ipcam_info +"(演示)");
		}else{
			map.put("ipcam_info", ipcam_info);
		}
		map.put("show_more_info", vo.getSeqid());
		deviceDatas.add(map);
	}
	private void putProductListItem() {
		// Only "ItemTitle" is bound by key, to child_title; the other keys stay in each map for
		// MyUrlImageAdapter to read.
		MyUrlImageAdapter adapter = new MyUrlImageAdapter(this,deviceDatas, R.layout.a_activity_wsy_list_childitem_r,  
				new String[]{"ItemTitle"}, new int[]{R.id.child_title});  
		ListView listView = (ListView)findViewById(R.id.device_list);
		listView.setAdapter(adapter);
	}
	
	public void addProductListListener(){
		ListView listView = (ListView)findViewById(R.id.device_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes deviceDatas directly, which holds only while the ListView
				// has no header rows.
				HashMap<String, Object> item = deviceDatas.get(position);
				// The player screen takes its device from this cache, so it must be set before
				// switching.
				DataCache.getInstance().setCurrentPalyDevice((DevicelistResp)item.get("obj"));
		        Bundle b = new Bundle();  
		        b.putString("from", HNSupereyeWSYDeviceList.class.getName());
				// A failed switch is logged and swallowed, and the user stays on the list.
				try{
			        IntentUtil.switchIntent(HNSupereyeWSYDeviceList.this,NewEnadlePtzAndPlayDevice.class,b);
				}catch(Exception e){
					info("intent.putExtras(bundle) : " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	public void topLeftClickHandler() {
		finish();
	}

	@Override
	public void topTitleClickHandler() {
	}
	
	@Override
	public void topRightClickHandler() {
		showConfirmDialog("切换沃神眼用户","你确定要切换沃神眼用户吗?"
				, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle bundle = new Bundle();
						bundle.putString("from", HomePage.class.getName());
						// On confirm, the account page opens and this list closes; after a
						// successful login the account page opens a fresh list.
						IntentUtil.switchIntent(HNSupereyeWSYDeviceList.this,HNSupereyeWSYacount.class,bundle);
						finish();
					}
				});
	}
}
