/*
 * Sends imeilogin with account, password and imei; an unset imei is left out of the XML rather
 * than sent as an empty element.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command imeilogin: sent as its XML (see {@link Req#getReqXml()}).
 */
public class ImeiloginReq extends Req {

	private String account;
	private String password;
	private String imei;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
