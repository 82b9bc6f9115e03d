/*
 * Carries one reply from HttpClient to a MessageHandler. The command is fixed at construction, and
 * the status and XML handler are filled in afterwards.
 */
package com.zentalix.zb.http.api;

import com.zentalix.zb.http.xmlhandler.ResponseXmlHandler;

/**
 * One reply as handed to a MessageHandler: the command, the HTTP status and the handler that
 * read (or yields) the reply's XML status, values and records.
 */
public class Response {

	private final String cmd;
	/**
	 * 0 until set. HttpClient sets it on every path, to the real status or to -1.
	 */
	private int httpRespStatus;
	/**
	 * Stays null unless the reply was parsed or failed to parse; MessageHandler reads null as "no
	 * XML".
	 */
	private ResponseXmlHandler xmlHandler;

	public Response(String cmd) {
		this.cmd = cmd;
	}

	public String getCmd() {
		return cmd;
	}

	public int getHttpRespStatus() {
		return httpRespStatus;
	}

	public void setHttpRespStatus(int httpRespStatus) {
		this.httpRespStatus = httpRespStatus;
	}

	public ResponseXmlHandler getXmlHandler() {
		return xmlHandler;
	}

	public void setXmlHandler(ResponseXmlHandler xmlHandler) {
		this.xmlHandler = xmlHandler;
	}
}
