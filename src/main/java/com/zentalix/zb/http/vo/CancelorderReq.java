/*
 * Holds the login and two order ids, cxy_orderId and nvm_orderId, for one cancelorder request.
 * Each is a string that stays null until set.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command cancelorder: sent as its XML (see {@link Req#getReqXml()}).
 */
public class CancelorderReq extends Req {

	private String username;
	private String password;
	private String cxy_orderId;
	private String nvm_orderId;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCxy_orderId(String cxy_orderId) {
		this.cxy_orderId = cxy_orderId;
	}

	public void setNvm_orderId(String nvm_orderId) {
		this.nvm_orderId = nvm_orderId;
	}
}
