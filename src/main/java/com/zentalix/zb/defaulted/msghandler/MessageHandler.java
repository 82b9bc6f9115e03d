/*
 * Receives replies on any thread and republishes them on its own looper as plain fields, which
 * callers read through the getters. callback posts the Response as a message. handleMessage then
 * copies the command, the HTTP status and, when present, the XML handler's values, replacing
 * everything from the previous reply. The getters therefore reflect the last reply handled, and
 * read null or 0 before the first one.
 */
package com.zentalix.zb.defaulted.msghandler;

import android.os.Handler;
import android.os.Message;

import com.zentalix.zb.http.api.Response;
import com.zentalix.zb.http.xmlhandler.ResponseXmlHandler;

import java.util.Vector;

/**
 * Gets the replies of the tasks it is set on. {@link #callback(Response)} may be called from any
 * thread; the reply is delivered on this handler's looper, where {@link #handleMessage(Message)}
 * (called first by every override) makes the getters answer for it.
 */
public class MessageHandler extends Handler {

	public static final String TAG = "MessageHandler";

	/**
	 * A private message code; handleMessage checks it so that other messages sent to this handler
	 * are ignored.
	 */
	private static final int WHAT_RESPONSE = 0x7a62;

	private String respCmd;
	private int httpRespStatus;
	private int xmlRespStatus;
	private Vector datas;
	private String carEngineLen;
	private String carCodeLen;
	private String searchmessage;
	private String searchstatus;

	/**
	 * Hands the reply to this handler's looper.
	 */
	public void callback(Response response) {
		// obtainMessage takes a pooled Message, and the Response travels in its obj.
		sendMessage(obtainMessage(WHAT_RESPONSE, response));
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != WHAT_RESPONSE || !(msg.obj instanceof Response)) {
			return;
		}
		Response response = (Response) msg.obj;
		ResponseXmlHandler xmlHandler = response.getXmlHandler();
		respCmd = response.getCmd();
		// A null XML handler means a non-200 reply or no connection. Every field is reset so that
		// nothing from an earlier reply lingers.
		if (xmlHandler != null) {
			// read once: a handler's getDatas may do work (and set the HTTP status) each time
			datas = xmlHandler.getDatas();
			xmlRespStatus = xmlHandler.getXmlRespStatus();
			carEngineLen = xmlHandler.getCarEngineLen();
			carCodeLen = xmlHandler.getCarCodeLen();
			searchmessage = xmlHandler.getSearchmessage();
			searchstatus = xmlHandler.getSearchstatus();
		} else {
			datas = new Vector();
			xmlRespStatus = 0;
			carEngineLen = null;
			carCodeLen = null;
			searchmessage = null;
			searchstatus = null;
		}
		// Read after the XML getters so that any status they set on the response is the one kept.
		httpRespStatus = response.getHttpRespStatus();
	}

	public String getRespCmd() {
		return respCmd;
	}

	public int getHttpRespStatus() {
		return httpRespStatus;
	}

	public int getXmlRespStatus() {
		return xmlRespStatus;
	}

	public Vector getDatas() {
		return datas;
	}

	public String getCarEngineLen() {
		return carEngineLen;
	}

	public String getCarCodeLen() {
		return carCodeLen;
	}

	public String getSearchmessage() {
		return searchmessage;
	}

	public String getSearchstatus() {
		return searchstatus;
	}
}
