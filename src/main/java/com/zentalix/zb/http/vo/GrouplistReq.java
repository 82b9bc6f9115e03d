/*
 * Sends grouplist with credentials and spCode; the element is named exactly spCode, since
 * getReqXml uses the field name unchanged, case included.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command grouplist: sent as its XML (see {@link Req#getReqXml()}).
 */
public class GrouplistReq extends Req {

	private String username;
	private String password;
	private String spCode;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSpCode(String spCode) {
		this.spCode = spCode;
	}
}
