/*
 * Holds the parameters of one sendsms_ab request, filled field by field through setters before it
 * is sent.
 */
package com.zentalix.zb.http.vo;

import java.util.List;

/**
 * Request of the command sendsms_ab: sent as its XML (see {@link Req#getReqXml()}).
 */
public class Sendsms_abReq extends Req {

	private String username;
	private String password;
	private String content;
	/**
	 * The recipients, given as the same UserlinkInfoResp records that the local cache tables keep.
	 */
	private List<UserlinkInfoResp> mobiles;
	private String source_type;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMobiles(List<UserlinkInfoResp> mobiles) {
		this.mobiles = mobiles;
	}

	public void setSource_type(String source_type) {
		this.source_type = source_type;
	}
}
