/*
 * Sends reportactiveuser with credentials and six details about the account and client, all
 * strings, so every unset one is simply omitted from the XML.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command reportactiveuser: sent as its XML (see {@link Req#getReqXml()}).
 */
public class ReportactiveuserReq extends Req {

	private String username;
	private String password;
	private String account;
	private String application;
	private String os;
	private String imsi;
	private String usernumber;
	/**
	 * ipaddress is sent as plain text; getReqXml does not check its form and only escapes <, > and
	 * &.
	 */
	private String ipaddress;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setApplication(String application) {
		this.application = application;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setUsernumber(String usernumber) {
		this.usernumber = usernumber;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}
}
