/*
 * Bundles a command, its request, and the client and handler for one call. exec hands the task to
 * its HttpClient, which reads the command and request, sends them and passes the Response to the
 * handler. cmd, reqVo and httpClient must therefore be set before the task is queued.
 */
package com.zentalix.zb.http.services;

import com.zentalix.zb.defaulted.http.HttpClient;
import com.zentalix.zb.defaulted.msghandler.MessageHandler;
import com.zentalix.zb.http.vo.Req;

/**
 * One request to the back-end: the command, the request, the client that sends it and the
 * handler that gets the reply.
 */
public class Task {

	private String cmd;
	private Req reqVo;
	private HttpClient httpClient;
	private MessageHandler handler;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public Req getReqVo() {
		return reqVo;
	}

	public void setReqVo(Req reqVo) {
		this.reqVo = reqVo;
	}

	public void setHttpClient(HttpClient httpClient) {
		this.httpClient = httpClient;
	}

	public MessageHandler getHandler() {
		return handler;
	}

	public void setHandler(MessageHandler handler) {
		this.handler = handler;
	}

	/**
	 * Sends the request through the task's client and hands the reply to its handler.
	 */
	void exec() {
		// Package-private, so only classes in this package, such as HttpServices, run tasks. A
		// null httpClient throws here.
		httpClient.execTask(this);
	}
}
