/*
 * Holds the login, a new password and the imei for one bindimei request. Every value is a string
 * that stays null until its setter runs.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command bindimei: sent as its XML (see {@link Req#getReqXml()}).
 */
public class BindimeiReq extends Req {

	private String username;
	private String password;
	private String newpassword;
	private String imei;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}
}
