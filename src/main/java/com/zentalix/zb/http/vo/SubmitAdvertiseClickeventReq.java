/*
 * Holds username, password and advertiseseqid for one submitadvertiseclickevent request, set
 * through its setters.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command submitadvertiseclickevent: sent as its XML (see {@link Req#getReqXml()}).
 */
public class SubmitAdvertiseClickeventReq extends Req {

	private String username;
	private String password;
	/**
	 * A primitive int, so a request whose id was never set carries 0.
	 */
	private int advertiseseqid;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAdvertiseseqid(int advertiseseqid) {
		this.advertiseseqid = advertiseseqid;
	}
}
