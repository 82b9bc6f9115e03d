/*
 * Requests the gas station list for a city and hands the result to a callback. The method builds a
 * request from the city, the user's credentials and an access URL. It queues that request as a
 * Task on the shared HttpServices queue, with a MessageHandler that reports the outcome. The
 * handler checks the HTTP status and then the XML status, and skips every callback once cancel()
 * has been called.
 */
package com.zentalix.rock.gdtraffic.services;

import android.content.Context;
import android.os.Message;

import com.zentalix.rock.gdtraffic.vo.User;
import com.zentalix.zb.defaulted.constant.HttpCmd;
import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.services.HttpServices;
import com.zentalix.zb.http.services.Task;
import com.zentalix.zb.http.vo.GetbaseinfoResp;
import com.zentalix.zb.http.vo.GetgasstationReq;
import com.zentalix.zb.http.vo.Resp;

import java.util.Vector;

public class GasServices implements ServicesI {
	Context context;

	/**
	 * Set only by cancel() and never reset; every response handled after that is dropped silently.
	 */
	boolean cancel = false;

	@Override
	public void cancel() {
		cancel = true;
	}

	public void getGasStationByCity(String city, User userInfo,
			GetbaseinfoResp baseinfo, final ServicesCallBack callback) {
		MessageHandler messageHandler = new MessageHandler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The HTTP status is checked before the XML status, so a non-200 HTTP reply
				// reaches shandleHttpNot200 even if an XML status is present.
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
		task.setCmd(HttpCmd.getgasstation.getValue());
		GetgasstationReq vo = new GetgasstationReq();
		vo.setAccessUrl(baseinfo.getPhoneNumberUrl());
		vo.setCity(city);
		vo.setPassword(userInfo.getPassword());
		vo.setUsername(userInfo.getUsername());
		 vo.setAccessUrl(baseinfo.getMobileUrl());
		task.setReqVo(vo);
		task.setHttpClient(HttpClient.getInstance());
		task.setHandler(messageHandler);
		// The call returns without waiting; results arrive only through the handler.
		HttpServices.getInstance().tasksQueues.put(task);
	}

	@Override
	public void setContext(Context context) {

		this.context = context;
	}

}
