/*
 * Lists call-taxi companies for the current city and lets the user call one or open its details.
 * onCreate uses the list cached in DataCache when it is non-empty; otherwise it queues an HTTP
 * calltaxiinfo request built from the cached FindproductlistResp city, the login credentials and
 * the baseinfo mobile URL. The reply handler passes the data to initCurrentGroups, which rebuilds
 * callTaxiInfoDatas and sets a new adapter. A row click stores that row in DataCache and opens a
 * dialog offering call, details or cancel.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.subview.CornerListView;
import com.zentalix.rock.gdtraffic.subview.MyUrlImageAdapter;
import com.zentalix.rock.gdtraffic.vo.DataCache;
import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.CalltaxiinfoReq;
import com.zentalix.zb.http.vo.CalltaxiinfoResp;
import com.zentalix.zb.http.vo.FindproductlistResp;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 车队列表页面
 */
public class CallTaxiInfoList extends SuperTopTitleActivity {

	public static final String TAG = "my_tag";
	
	/**
	 * Set on each row click and read when the dialog's call button is pressed.
	 */
	public String phoneCallNo;

	/**
	 * Rows for the list: "ItemImage", "ItemTitle" and "phone_call" are shown, and "obj" holds the
	 * CalltaxiinfoResp used on click.
	 */
	public List<HashMap<String, Object>> callTaxiInfoDatas = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.info("****************************onCreate****************************");
		setContentView(R.layout.a_activity_getparkinglot_list_page_r);
		super.initConfig("的士号召", true, "", false, "");
		
		// Elements must be CalltaxiinfoResp, since initCurrentGroups casts each one; a null or
		// empty list triggers the network request instead.
		List datas = DataCache.getInstance().getCallTaxiInfos().getDatas();

		if (datas == null || datas.isEmpty()) {
			selectProduct(DataCache.getInstance().getCurrentFindproductlistResp());
			Log.d(TAG, "---CallTaxiInfoList---selectProduct---0---");
		} else {
			this.initCurrentGroups(datas);
		}
		// The click listener is attached in both branches; it reads callTaxiInfoDatas at click
		// time, so rows loaded later by the request are covered.
		addProductListListener();
	}

	/**
	 * 列表监听
	 */
	public void addProductListListener() {
		CornerListView listView = (CornerListView) findViewById(R.id.my_gas_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes callTaxiInfoDatas directly, which matches because the
				// adapter is built from that same list.
				HashMap<String, Object> item = callTaxiInfoDatas.get(position);
				
				DataCache.getInstance().setCurrentCallTaxiInfo(item);
				
				
				CalltaxiinfoResp calltaxiinfoResp = (CalltaxiinfoResp) item.get("obj");
				phoneCallNo = calltaxiinfoResp.getPhone();
				
				DialogInterface.OnClickListener listenerCall =new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_CALL with a tel: URI places the call directly rather than opening
						// the dialer, which needs the CALL_PHONE permission.
						Uri uri = Uri.parse("tel:"+phoneCallNo);  
						Intent it = new Intent(Intent.ACTION_CALL, uri);  
						startActivity(it);  
					}
				};				
				
				DialogInterface.OnClickListener listenerContent =new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) { 
						// The selected row has already been placed in DataCache as the current
						// item before ShowCallTaxiInfo is opened.
						IntentUtil.switchIntent(CallTaxiInfoList.this, ShowCallTaxiInfo.class);
					}
				}; 
				
				new AlertDialog.Builder(CallTaxiInfoList.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("温馨提示")
				.setMessage("是否呼叫("+calltaxiinfoResp.getCompanyname()+"),电话("+calltaxiinfoResp.getPhone()+")?")
				.setPositiveButton("呼叫", listenerCall)
				.setNeutralButton("详情", listenerContent)
				.setNegativeButton("取消", null)
				.show(); 

			}
		});
	}

	/**
	 * 加载列表
	 */
	private void putProductListItem() {
		// A new adapter is created on every load, binding the three row keys to the item layout's
		// views.
		MyUrlImageAdapter productListAdapter = new MyUrlImageAdapter(this,callTaxiInfoDatas, R.layout.a_activity_calltaxiinfo_item_r,
				new String[] { "ItemImage", "ItemTitle",  "phone_call" },
				new int[] { R.id.ItemImage, R.id.ItemTitle,  R.id.phone_call });
		CornerListView listView = (CornerListView) findViewById(R.id.my_gas_list);
		listView.setAdapter(productListAdapter);
	}

	public void initCurrentGroups(List datas) {

		Log.d(TAG, "---CallTaxiInfoList---initCurrentGroups---datas---"
				+ datas.toString());

		// 处理数据
		this.callTaxiInfoDatas.clear();
		for (Iterator iterator = datas.iterator(); iterator.hasNext();) {
			CalltaxiinfoResp vo = (CalltaxiinfoResp) iterator.next();
			this.loadItem(vo);
		}

		// 填充到界面
		this.putProductListItem();
	}
	
	
	public void loadItem(CalltaxiinfoResp vo){
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("ItemImage", R.drawable.icon_texi);
		map.put("obj", vo);				
		map.put("phone_call", android.R.drawable.sym_action_call);
		// The title shows two lines: the company name, then its phone number.
		map.put("ItemTitle", vo.getCompanyname() + "\n"+ vo.getPhone());
		callTaxiInfoDatas.add(map);		
		
	}
	

	public void selectProduct(FindproductlistResp fr) {
		Log.d(TAG, "---CallTaxiInfoList---selectProduct---1---");
		// With no FindproductlistResp, only a tooltip is shown; no request is sent and the list
		// stays empty.
		if (fr == null) {
			this.showToolTipText("没有获取到城市信息");
		} else {
			progressDialog.show();
			progressDialog.setCancelable(true);
			progressDialog.setMessage("正在获取数据.请稍等...");
			/**加载叫车信息列表**/
			this.initsCallTaxiInfos(fr);
		}
	}

	/***
	 * 加载叫车信息列表
	 * 
	 * @param fr
	 */
	private void initsCallTaxiInfos(FindproductlistResp fr) {
		Log.d(TAG, "---CallTaxiInfoList---initsCallTaxiInfos---");
		// Credentials come from the logged-in user and the access URL from baseinfo, so both must
		// already be loaded.
		User user = this.getApp().getLoginUser();
		GetbaseinfoResp baseinfo = this.getApp().getBaseinfo();
		String city = fr.getCity();// 在线加载 需要根据城市加载
		progressDialog.setMessage("正在获取数据.请稍等....");

		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				try {
					// The dialog is dismissed first, whatever the outcome; any failure to dismiss
					// is ignored.
					progressDialog.dismiss();
				} catch (Exception e) {
				}

				// Both the HTTP status and the XML status must be 200 before the data is used; any
				// other code goes to handleHttpNot200 or handleXmlNot200.
				switch (this.getHttpRespStatus()) {
				case 200:
					switch (this.getXmlRespStatus()) {
					case 200:
						Vector<Resp> datas = this.getDatas();
						// An empty reply shows a tooltip and leaves the current list untouched.
						if (datas == null || datas.isEmpty()) {
							showToolTipText("没有加载到数据.");
						} else {
							Log.d(TAG, "---CallTaxiInfoList---gsdatas"
									+ datas.size() + datas.toString());
							initCurrentGroups(datas);
						}
						break;
					default:
						handleXmlNot200(this.getXmlRespStatus());
						break;
					}

					break;
				default:
					handleHttpNot200(this.getHttpRespStatus());
					break;
				}
			}
		};

		Task task = new Task();
		task.setCmd(HttpCmd.calltaxiinfo.getValue());
		CalltaxiinfoReq vo = new CalltaxiinfoReq();
		vo.setPassword(user.getPassword());
		vo.setUsername(user.getUsername());
		vo.setAccessUrl(baseinfo.getMobileUrl());
		vo.setCity(city);
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		// The reply is delivered to the messageHandler set on this task.
		HttpServices.getInstance().tasksQueues.put(task);
		try {
			// The dialog was already shown in selectProduct; showing it again here has no visible
			// effect.
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	@Override
	public void topTitleClickHandler() {

	}

	@Override
	public void topLeftClickHandler() {
		// The top-left button closes the page.
		this.finish();
	}

	@Override
	public void topRightClickHandler() {

	}

}
