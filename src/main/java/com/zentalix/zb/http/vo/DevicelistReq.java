/*
 * Holds the login and an opcode for one devicelist request; each stays null until its setter runs.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command devicelist: sent as its XML (see {@link Req#getReqXml()}).
 */
public class DevicelistReq extends Req {

	private String username;
	private String password;
	private String opcode;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setOpcode(String opcode) {
		this.opcode = opcode;
	}
}
