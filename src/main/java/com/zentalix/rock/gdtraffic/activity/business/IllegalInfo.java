/*
 * Shows the details of one traffic violation and lets the user call for help or start payment for
 * it. onCreate binds the views, then init turns the launching intent's extras into label/value
 * rows in illegalInfoDatas, putInfoListItem hands those rows to a two-column SimpleAdapter, and
 * initListener wires the two buttons. The fields type, bundle and key, set in init, decide later
 * what the pay button does. For "checkOrders" it opens a stored resubmit URL in ShowWebPage;
 * otherwise it queues an illegalorder HTTP task whose handler builds the payment URL from the
 * server reply.
 */
package com.zentalix.rock.gdtraffic.activity.business;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zentalix.rock.gdtraffic.abs.SuperTopTitleActivity;
import com.zentalix.rock.gdtraffic.activity.R;
import com.zentalix.rock.gdtraffic.activity.ShowWebPage;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.CheckorderResp;
import com.zentalix.zb.http.vo.IllegalorderReq;
import com.zentalix.zb.http.vo.IllegalorderResp;
import com.zentalix.zb.http.vo.OrderstatusResp;
import com.zentalix.zb.http.vo.PricedetailResp;
import com.zentalix.zb.http.vo.Resp;
import com.zentalix.zb.util.DateUtil;
import com.zentalix.zb.util.IntentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 显示查询结果详细信息
 */
public class IllegalInfo extends SuperTopTitleActivity {
	TextView carnumber;
	TextView number;
	ListView detail_illegal;
	Bundle bundle;
	private SimpleAdapter illegalAdapter;
	String type;
	Button btn_order;
	TextView number_illegal;
	Button customerService;
	TextView numberName;
	TextView orderNumber;
	/**
	 * Index into the parallel arrays in the extras (location, time, reason, fine, record and so
	 * on) that picks which violation this screen shows.
	 */
	int key;
	/**
	 * Backing rows for the list; each map holds a "leftinfo" label and a "rightinfo" value, the
	 * keys the adapter reads.
	 */
	public List<HashMap<String, Object>> illegalInfoDatas = new ArrayList<HashMap<String, Object>>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_activity_checkorder_info_d);
		super.initConfig("详细信息", true, "", false, "");
		carnumber = (TextView) findViewById(R.id.carnumber_illegal);
		number = (TextView) findViewById(R.id.temp_illegal);
		btn_order = (Button) findViewById(R.id.btn_order);
		number_illegal = (TextView) findViewById(R.id.number_illegal);
		detail_illegal = (ListView) findViewById(R.id.detail_illegal);
		numberName = (TextView) findViewById(R.id.numberName);
		orderNumber = (TextView) findViewById(R.id.orderNumber);
		customerService = (Button) findViewById(R.id.customerService);
		detail_illegal.setDivider(null);
		// init must run before putInfoListItem so the rows already exist when the adapter is
		// attached.
		init();
		putInfoListItem();
		initListener();

	}

	public void init() {
		// The extras must carry carnumber, carcode, enginenumber and type; carcode and
		// enginenumber are compared with equals, so a missing one throws here.
		bundle = getIntent().getExtras();
		carnumber.setText(bundle.getString("carnumber"));
		String carcode = bundle.getString("carcode");
		String enginenumber = bundle.getString("enginenumber");
		type = bundle.getString("type");
		key = bundle.getInt("key");
		// The frame number takes priority over the engine number; if both are empty only the label
		// is hidden and the number view keeps its layout text.
		if (!carcode.equals("")) {
			number.setText(carcode);
			number_illegal.setText("车架号：");
		} else if (!enginenumber.equals("")) {
			number.setText(enginenumber);
			number_illegal.setText("发动机号：");
		}else{
			number_illegal.setVisibility(View.GONE);
		}
		if (type.equals("checkOrders")) {
			String cxy_orderid = bundle.getString("cxy_orderid");
			numberName.setVisibility(View.VISIBLE);
			orderNumber.setVisibility(View.VISIBLE);
			orderNumber.setText(cxy_orderid);

			// The order path expects serializable Orderinfo and Pricedetail objects in the extras,
			// plus Orderstatus for the pay button.
			CheckorderResp orderinfo = (CheckorderResp) bundle.getSerializable("Orderinfo");
			PricedetailResp pricedetail = (PricedetailResp) bundle.getSerializable("Pricedetail");
			loadIteminfos("违章地点:", orderinfo.getLocation());
			loadIteminfos("违章原因:", orderinfo.getReason());
			loadIteminfos("违章罚款:", pricedetail.getAll_price()+"元(基本罚款："+pricedetail.getFine()+"元+代办费："+(pricedetail.getPoundage()+pricedetail.getNetviom_poundage())+"元)");

		} else if (type.equals("checkIllegal")) {
			loadIteminfos("违章地点:", bundle.getStringArray("location")[bundle.getInt("key")]);
			loadIteminfos("违章时间:", bundle.getStringArray("time")[bundle.getInt("key")]);
			loadIteminfos("违章原因 :", bundle.getStringArray("reason")[bundle.getInt("key")]);
			// The total is evaluated left to right before text is appended: an int fine of 100
			// plus poundage strings "5" and "10" gives 115.0, shown as
			// "115.0元(基本罚款：100元+代办费：15.0元)".
			loadIteminfos("违章罚款:", bundle.getIntArray("fine")[bundle.getInt("key")]+Float.parseFloat(bundle.getStringArray("netviom_poundage")[bundle.getInt("key")])+Float.parseFloat(bundle.getStringArray("poundage")[bundle.getInt("key")])+"元(基本罚款："+bundle.getIntArray("fine")[bundle.getInt("key")]+"元+代办费："+(Float.parseFloat(bundle.getStringArray("netviom_poundage")[bundle.getInt("key")])+Float.parseFloat(bundle.getStringArray("poundage")[bundle.getInt("key")]))+"元)");
			// Only status 1 counts as handled; every other value is shown as unhandled.
			if (bundle.getIntArray("status")[bundle.getInt("key")] == 1) {
				loadIteminfos("违章是否已经处理:", "以处理");
			} else {
				loadIteminfos("违章是否已经处理:", "未处理");
			}
			loadIteminfos("违章扣分:", "" + bundle.getIntArray("degree")[bundle.getInt("key")]);
			loadIteminfos("滞纳金:", "" + bundle.getIntArray("latefine")[bundle.getInt("key")]);
		}

	}



	/**
	 * 添加ListItem数据
	 */
	public void loadIteminfos(String leftinfo, String rightinfo) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("leftinfo", leftinfo);
		map.put("rightinfo", rightinfo);
		illegalInfoDatas.add(map);
	}

	private void putInfoListItem() {
		// Each row is inflated from the item layout, with leftinfo bound to R.id.leftinfo and
		// rightinfo to R.id.rightinfo.
		illegalAdapter = new SimpleAdapter(this, illegalInfoDatas, R.layout.a_activity_illegalinfo_item_r,
				new String[] { "leftinfo", "rightinfo" }, new int[] { R.id.leftinfo, R.id.rightinfo });

		detail_illegal.setAdapter(illegalAdapter);

	}

	public void initListener() {
		customerService.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_CALL dials at once without showing the dialer, so the app needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
		btn_order.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View v) {
				 // Default (trial) users get a tooltip and never reach order creation.
				 boolean isTestUser = getApp().getLoginUser().isDefaultUser();
				 if(isTestUser){ 
				 showToolTipText("体验用户暂不支持支付功能，请先注册！");
				 }else{
						 	
				if (type.equals("checkOrders")) {
					OrderstatusResp order = (OrderstatusResp) bundle.getSerializable("Orderstatus");
					String uri = order.getResubmit();
					// This local bundle shadows the field and only carries extras for ShowWebPage,
					// which is told the request came from IllegalListview.
					Bundle bundle = new Bundle();
					bundle.putString("from", IllegalListview.class.getName());
					bundle.putString("SHOW_URL", uri);
					bundle.putString("SHOW_TEXT", "在线支付");
					bundle.putBoolean("WEBVIEW_BG", true);
					IntentUtil.switchIntent(IllegalInfo.this, ShowWebPage.class, bundle);
				} else {
					progressDialog.setMessage("正在提交数据.请稍候...");

					// Runs when HttpServices finishes the queued task; each branch below dismisses
					// the progress dialog before showing a tip or leaving.
					MessageHandler message = new MessageHandler() {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// 如果向服务端请求数据成功
							if (getXmlRespStatus() == 200) {
								// 取得结果vector（所有节点的resp）
								Vector<Resp> datas = getDatas();

								String cxy_orderId = "";
								String netviom_orderId = "";
								String errMessage = "";
								String submitwzfurl = "";
								String username = getApp().getLoginUser().getUsername();
								// Only the last response's values survive the loop, so with
								// several resp nodes the final one decides the outcome.
								for (Iterator<Resp> iter = datas.iterator(); iter.hasNext();) {
									IllegalorderResp resp = (IllegalorderResp) iter.next();
									errMessage = resp.getErrMessage();
									cxy_orderId = resp.getCxy_orderId();
									netviom_orderId = resp.getNetviom_orderId();
									submitwzfurl = resp.getSubmitwzfurl();
								}
								// An order needs both ids; if either is missing, the server's
								// error message is shown and the user stays on this screen.
								if (cxy_orderId == null || netviom_orderId == null) {
									showToolTipText(errMessage);
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}

								} else {

									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									// The payment URL adds a time stamp from DateUtil as the code
									// parameter, along with the account name and both order ids.
									String uri = submitwzfurl + "?" + "from=MOBILE&account=" + username + "&netviom_orderId=" + netviom_orderId + "&cxy_orderId=" + cxy_orderId
											+ "&type=100&code=" + DateUtil.getyyyyMMddHHmmssSSS() + "&client=android";
									Log.i("data", "uri:" + uri);
									Bundle bundle = new Bundle();
									bundle.putString("from", IllegalListview.class.getName());
									bundle.putString("SHOW_URL", uri);
									bundle.putString("SHOW_TEXT", "在线支付");
									bundle.putBoolean("WEBVIEW_BG", true);
									IntentUtil.switchIntent(IllegalInfo.this, ShowWebPage.class, bundle);
								}

							} else {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								showToolTipText("生成订单失败，请重试！");
							}
						}
					};

					// The task bundles the command, request, HTTP client and handler, and is
					// placed on the shared tasksQueues for HttpServices to send.
					Task task = new Task();
					task.setCmd(HttpCmd.illegalorder.getValue());
					IllegalorderReq vo = new IllegalorderReq();
					vo.setUsername(getApp().getLoginUser().getUsername());
					vo.setPassword(getApp().getLoginUser().getPassword());
					vo.setAccessUrl(getApp().getBaseinfo().getMobileUrl());
					vo.setCarnumber(bundle.getString("carnumber"));
					vo.setCardrivenumber(bundle.getString("enginenumber"));
					vo.setCarcode(bundle.getString("carcode"));
					// The record sent to the server is taken from the same key index that chose
					// the displayed violation.
					vo.setRecord(bundle.getStringArray("record")[key]);
					task.setReqVo(vo);
					task.setHttpClient(HttpClient.getInstance());
					task.setHandler(message);

					HttpServices.getInstance().tasksQueues.put(task);

					// The dialog is shown after queuing; the handler is responsible for closing
					// it.
					progressDialog.show();
				}}
			}
		});
	}

	@Override
	public void topTitleClickHandler() {

	}

	@Override
	public void topLeftClickHandler() {
		// The left title button simply closes this screen; the back key uses the same path.
		finish();
	}

	@Override
	public void topRightClickHandler() {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back closes any open progress dialog before finishing, and returns true so the default
		// back handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			topLeftClickHandler();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
