/*
 * Holds username, password and id for one trafficinfocontent request.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command trafficinfocontent: sent as its XML (see {@link Req#getReqXml()}).
 */
public class TrafficinfoContentReq extends Req {

	private String username;
	private String password;
	/**
	 * Primitive, so it stays 0 unless setId is called.
	 */
	private int id;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setId(int id) {
		this.id = id;
	}
}
