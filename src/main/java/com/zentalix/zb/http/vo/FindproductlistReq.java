/*
 * Holds the login, a province and operators for one findproductlist request. Each string stays
 * null until its setter runs.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command findproductlist: sent as its XML (see {@link Req#getReqXml()}).
 */
public class FindproductlistReq extends Req {

	private String username;
	private String password;
	private String province;
	private String operators;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setOperators(String operators) {
		this.operators = operators;
	}
}
