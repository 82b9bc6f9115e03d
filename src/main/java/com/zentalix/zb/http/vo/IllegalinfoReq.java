/*
 * Sends illegalinfo with credentials and three car identifiers; getReqXml writes username,
 * password, carnumber, enginenumber and carcode as elements, leaves out any still null, and
 * escapes <, > and & in each value.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command illegalinfo: sent as its XML (see {@link Req#getReqXml()}).
 */
public class IllegalinfoReq extends Req {

	private String username;
	private String password;
	private String carnumber;
	private String enginenumber;
	private String carcode;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public void setEnginenumber(String enginenumber) {
		this.enginenumber = enginenumber;
	}

	public void setCarcode(String carcode) {
		this.carcode = carcode;
	}
}
