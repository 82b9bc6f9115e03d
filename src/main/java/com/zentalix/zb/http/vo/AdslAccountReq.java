/*
 * Holds the login and the adsaccount value for one sumbitadslaccount request. The values are set
 * only through setters and stay null until set.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command sumbitadslaccount: sent as its XML (see {@link Req#getReqXml()}).
 */
public class AdslAccountReq extends Req {

	private String username;
	private String password;
	private String adsaccount;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAdsaccount(String adsaccount) {
		this.adsaccount = adsaccount;
	}
}
