/*
 * Holds the login and the city for one calltaxiinfo request; each value stays null until set.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command calltaxiinfo: sent as its XML (see {@link Req#getReqXml()}).
 */
public class CalltaxiinfoReq extends Req {

	private String username;
	private String password;
	private String city;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
