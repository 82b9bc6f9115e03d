/*
 * Carries the getbaseinfo parameters, which have setters only because getReqXml reads the fields
 * by reflection and writes each non-null one as an element.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command getbaseinfo: sent as its XML (see {@link Req#getReqXml()}).
 */
public class GetbaseinfoReq extends Req {

	private String username;
	private String password;
	private String systemid;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSystemid(String systemid) {
		this.systemid = systemid;
	}
}
