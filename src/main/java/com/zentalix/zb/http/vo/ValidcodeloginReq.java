/*
 * Holds username, password, account and validcode for one validcodelogin request, each set through
 * its own setter; no value is checked here.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command validcodelogin: sent as its XML (see {@link Req#getReqXml()}).
 */
public class ValidcodeloginReq extends Req {

	private String username;
	private String password;
	private String account;
	private String validcode;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setValidcode(String validcode) {
		this.validcode = validcode;
	}
}
