/*
 * Sends reportbits with credentials, account, client type and a float bits value.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command reportbits: sent as its XML (see {@link Req#getReqXml()}).
 */
public class ReportbitsReq extends Req {

	private String username;
	private String password;
	private String account;
	private String clienttype;
	/**
	 * bits is a primitive float, so it is always written: unset it sends 0.0, and 1.5f sends 1.5
	 * through String.valueOf.
	 */
	private float bits;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setClienttype(String clienttype) {
		this.clienttype = clienttype;
	}

	public void setBits(float bits) {
		this.bits = bits;
	}
}
