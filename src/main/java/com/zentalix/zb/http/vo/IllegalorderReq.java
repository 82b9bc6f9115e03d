/*
 * Sends illegalorder with credentials, car identifiers and a record; getReqXml writes each
 * non-null field as an element of the same name.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command illegalorder: sent as its XML (see {@link Req#getReqXml()}).
 */
public class IllegalorderReq extends Req {

	private String username;
	private String password;
	private String carnumber;
	private String cardrivenumber;
	private String carcode;
	/**
	 * Like every string here, record is escaped for <, > and & only, so text such as a&b is sent
	 * as a&amp;b.
	 */
	private String record;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCarnumber(String carnumber) {
		this.carnumber = carnumber;
	}

	public void setCardrivenumber(String cardrivenumber) {
		this.cardrivenumber = cardrivenumber;
	}

	public void setCarcode(String carcode) {
		this.carcode = carcode;
	}

	public void setRecord(String record) {
		this.record = record;
	}
}
