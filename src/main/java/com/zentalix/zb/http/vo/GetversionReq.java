/*
 * Sends getversion with credentials, a client type and a software name; getReqXml writes each one
 * that is not null.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command getversion: sent as its XML (see {@link Req#getReqXml()}).
 */
public class GetversionReq extends Req {

	private String username;
	private String password;
	private String clienttype;
	private String softname;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setClienttype(String clienttype) {
		this.clienttype = clienttype;
	}

	/**
	 * softname alone has a getter, which getReqXml does not use, since it reads the field itself.
	 */
	public String getSoftname() {
		return softname;
	}

	public void setSoftname(String softname) {
		this.softname = softname;
	}
}
