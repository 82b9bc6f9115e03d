/*
 * Holds username, password and carnumber for one cardrivenumberinfo request; it extends Req, as
 * every request class here does, and declares only setters.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command cardrivenumberinfo: sent as its XML (see {@link Req#getReqXml()}).
 */
public class cardrivenumberinfoRep extends Req {

	private String username;
	private String password;
	private String carnumber;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}
}
