/*
 * Holds the login and the new password for one editpwd request. The values are strings that stay
 * null until set.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command editpwd: sent as its XML (see {@link Req#getReqXml()}).
 */
public class EditPwdReq extends Req {

	private String username;
	private String password;
	private String newpassword;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setNewpassword(String newpassword) {
		this.newpassword = newpassword;
	}
}
