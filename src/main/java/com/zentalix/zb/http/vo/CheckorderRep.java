/*
 * Holds the login, the car's number, code and engine values, and an orderstatus value for one
 * checkorder request. All six are strings that stay null until their setters run.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command checkorder: sent as its XML (see {@link Req#getReqXml()}).
 */
public class CheckorderRep extends Req {

	private String username;
	private String password;
	private String carnumber;
	private String carcode;
	private String carengine;
	private String orderstatus;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public void setCarcode(String carcode) {
		this.carcode = carcode;
	}

	public void setCarengine(String carengine) {
		this.carengine = carengine;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}
}
