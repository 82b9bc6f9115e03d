/*
 * Holds one entry of the mobileclientcfg reply: a title, an int typeid and three more strings, all
 * stored and returned as given.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to mobileclientcfg.
 */
public class MobileclientcfgResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String title;
	/**
	 * typeid is the only int here; it reads 0 until setTypeid runs, so a missing value and a
	 * typeid of 0 look the same.
	 */
	private int typeid;
	private String clientcode;
	private String weburl;
	private String showlocaltion;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public String getClientcode() {
		return clientcode;
	}

	public void setClientcode(String clientcode) {
		this.clientcode = clientcode;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public String getShowlocaltion() {
		return showlocaltion;
	}

	public void setShowlocaltion(String showlocaltion) {
		this.showlocaltion = showlocaltion;
	}
}
