/*
 * Sends mobileclientcfg with credentials and appid; field order in the XML follows
 * getDeclaredFields, and a null appid is left out.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command mobileclientcfg: sent as its XML (see {@link Req#getReqXml()}).
 */
public class MobileclientcfgReq extends Req {

	private String username;
	private String password;
	private String appid;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}
}
