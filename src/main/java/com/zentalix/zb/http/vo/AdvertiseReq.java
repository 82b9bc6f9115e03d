/*
 * Holds the login, the app id and two int parameters, count and type, for one advertise request.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command advertise: sent as its XML (see {@link Req#getReqXml()}).
 */
public class AdvertiseReq extends Req {

	private String username;
	private String password;
	/**
	 * count and type read 0 until their setters run.
	 */
	private int count;
	private int type;
	private String appid;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
