/*
 * Sends productlist with only username and password, each written when non-null and escaped for <,
 * > and &.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command productlist: sent as its XML (see {@link Req#getReqXml()}).
 */
public class ProductlistReq extends Req {

	private String username;
	private String password;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
