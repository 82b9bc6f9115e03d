/*
 * Holds username, password and account for one validcode request, each set through its setter
 * before sending.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command validcode: sent as its XML (see {@link Req#getReqXml()}).
 */
public class ValidcodeReq extends Req {

	private String username;
	private String password;
	private String account;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
