/*
 * Sends device and product queries to the server and reports the parsed results back to a
 * caller-supplied callback. Each public method builds a request object from the user's
 * credentials, the mobile access URL and any extra key. It wraps that request in a Task with a
 * command id, the shared HttpClient and its own MessageHandler, then puts the Task on the task
 * queue shared through HttpServices. The method returns at once; the handler later inspects the
 * response status and calls exactly one callback method. All handlers made by one instance share
 * the single cancel flag.
 */
package com.zentalix.rock.gdtraffic.services;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.defaulted.vo.DefaultUser;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.ConfigmygroupReq;
import com.zentalix.zb.http.vo.DevicelistReq;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.GrouplistReq;
import com.zentalix.zb.http.vo.MydevicelistReq;
import com.zentalix.zb.http.vo.ProductlistReq;
import com.zentalix.zb.http.vo.Resp;

import java.util.List;
import java.util.Vector;

public class DeviceServices implements ServicesI {
	Context context;

	/**
	 * Set only by cancel() and never cleared, so one call silences every handler this instance has
	 * created, including requests already queued; an instance cannot be reused after cancelling.
	 */
	boolean cancel = false;

	@Override
	public void cancel() {
		cancel = true;
	}

	public void getProducts(DefaultUser userInfo, GetbaseinfoResp baseinfo,
			final ServicesCallBack callback) {
		// Routes the response in two stages: the HTTP status is checked first and the XML status
		// only when HTTP is 200. For example, HTTP 200 with XML 500 calls shandleXmlNot200(500),
		// while HTTP 404 calls shandleHttpNot200(404) without looking at the XML status.
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (this.getHttpRespStatus()) {
				case 200:
					switch (this.getXmlRespStatus()) {
					case 200:
						// The data vector is passed to the callback whole; reading it before the
						// cancel check has no effect when cancelled, since nothing is delivered.
						Vector<Resp> datas = this.getDatas();
						if (cancel)
							break;
						callback.successCallback(datas);
						break;
					default:
						if (cancel)
							break;
						callback.shandleXmlNot200(this.getXmlRespStatus());
						break;
					}
					break;
				default:
					if (cancel)
						break;
					callback.shandleHttpNot200(this.getHttpRespStatus());
					break;
				}
			}
		};

		Task task = new Task();
		task.setCmd(HttpCmd.productlist.getValue());
		ProductlistReq vo = new ProductlistReq();
		vo.setUsername(userInfo.getUsername());
		vo.setPassword(userInfo.getPassword());
		vo.setAccessUrl(baseinfo.getMobileUrl());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		// Queuing is the last step, so the Task is fully configured before anything can take it;
		// the callback runs only from the handler, never from this method.
		HttpServices.getInstance().tasksQueues.put(task);
	}

	/**
	 * Stores the given camera ids as the user's device group, using the same handler routing as
	 * the other requests.
	 */
	public void configMyDeviceList(List<String> ipcamids, DefaultUser userInfo,
			GetbaseinfoResp baseinfo, final ServicesCallBack callback) {
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (this.getHttpRespStatus()) {
				case 200:
					switch (this.getXmlRespStatus()) {
					case 200:
						Vector<Resp> datas = this.getDatas();
						if (cancel)
							break;
						callback.successCallback(datas);
						break;
					default:
						if (cancel)
							break;
						callback.shandleXmlNot200(this.getXmlRespStatus());
						break;
					}
					break;
				default:
					if (cancel)
						break;
					callback.shandleHttpNot200(this.getHttpRespStatus());
					break;
				}
			}
		};

		Task task = new Task();
		task.setCmd(HttpCmd.configmygroup.getValue());
		ConfigmygroupReq vo = new ConfigmygroupReq();
		vo.setUsername(userInfo.getUsername());
		vo.setPassword(userInfo.getPassword());
		// The group name is a fixed literal, so every call writes to that one group whatever the
		// caller's context.
		vo.setGroupname("常用路线");
		vo.setIpcamids(ipcamids);
		 vo.setAccessUrl(baseinfo.getMobileUrl());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}

	public void getMyDeviceList(DefaultUser userInfo, GetbaseinfoResp baseinfo,
			final ServicesCallBack callback) {
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (this.getHttpRespStatus()) {
				case 200:
					switch (this.getXmlRespStatus()) {
					case 200:
						Vector<Resp> datas = this.getDatas();
						if (cancel)
							break;
						callback.successCallback(datas);
						break;
					default:
						if (cancel)
							break;
						callback.shandleXmlNot200(this.getXmlRespStatus());
						break;
					}
					break;
				default:
					if (cancel)
						break;
					callback.shandleHttpNot200(this.getHttpRespStatus());
					break;
				}
			}
		};

		Task task = new Task();
		task.setCmd(HttpCmd.mydevicelist.getValue());
		MydevicelistReq vo = new MydevicelistReq();
		vo.setUsername(userInfo.getUsername());
		vo.setPassword(userInfo.getPassword());
		 vo.setAccessUrl(baseinfo.getMobileUrl());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}

	/**
	 * The product code is sent as the request's sp code.
	 */
	public void getProductGroupList(String productCode, DefaultUser userInfo,
			GetbaseinfoResp baseinfo, final ServicesCallBack callback) {
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (this.getHttpRespStatus()) {
				case 200:
					switch (this.getXmlRespStatus()) {
					case 200:
						Vector<Resp> datas = this.getDatas();
						if (cancel)
							break;
						callback.successCallback(datas);
						break;
					default:
						if (cancel)
							break;
						callback.shandleXmlNot200(this.getXmlRespStatus());
						break;
					}
					break;
				default:
					if (cancel)
						break;
					callback.shandleHttpNot200(this.getHttpRespStatus());
					break;
				}
			}
		};

		Task task = new Task();
		task.setCmd(HttpCmd.grouplist.getValue());
		GrouplistReq vo = new GrouplistReq();
		vo.setUsername(userInfo.getUsername());
		vo.setPassword(userInfo.getPassword());
		vo.setSpCode(productCode);
		vo.setAccessUrl(baseinfo.getMobileUrl());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}

	/**
	 * Unlike getProductGroupList, the product code here is sent as the request's opcode.
	 */
	public void getProductDeviceList(String productCode, DefaultUser userInfo,
			GetbaseinfoResp baseinfo, final ServicesCallBack callback) {
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (this.getHttpRespStatus()) {
				case 200:
					switch (this.getXmlRespStatus()) {
					case 200:
						// The log line is written before the cancel check, so it also appears for
						// responses that are then dropped.
						Log.i("PRODUCT ", "PRODUCT LIST 成功"
								+ this.getDatas().size() + " "
								+ this.getRespCmd());
						Vector<Resp> datas = this.getDatas();
						if (cancel)
							break;
						callback.successCallback(datas);
						break;
					default:
						if (cancel)
							break;
						callback.shandleXmlNot200(this.getXmlRespStatus());
						break;
					}
					break;
				default:
					if (cancel)
						break;
					callback.shandleHttpNot200(this.getHttpRespStatus());
					break;
				}
			}
		};

		Task task = new Task();
		task.setCmd(HttpCmd.devicelist.getValue());
		DevicelistReq vo = new DevicelistReq();
		vo.setUsername(userInfo.getUsername());
		vo.setPassword(userInfo.getPassword());
		vo.setOpcode(productCode);
		vo.setAccessUrl(baseinfo.getMobileUrl());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		HttpServices.getInstance().tasksQueues.put(task);
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

}
