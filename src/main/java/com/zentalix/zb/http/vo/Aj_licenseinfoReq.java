/*
 * Holds the login plus the liceneseNumber and liceneseSeqid values for one aj_licenseinfo request.
 * All are strings that stay null until set.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command aj_licenseinfo: sent as its XML (see {@link Req#getReqXml()}).
 */
public class Aj_licenseinfoReq extends Req {

	private String username;
	private String password;
	private String liceneseNumber;
	private String liceneseSeqid;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setLiceneseNumber(String liceneseNumber) {
		this.liceneseNumber = liceneseNumber;
	}

	public void setLiceneseSeqid(String liceneseSeqid) {
		this.liceneseSeqid = liceneseSeqid;
	}
}
