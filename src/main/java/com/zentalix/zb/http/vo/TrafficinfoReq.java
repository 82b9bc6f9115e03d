/*
 * Holds the login and the filters of one trafficinfo request: appid, a start date, an end date and
 * a typeid.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command trafficinfo: sent as its XML (see {@link Req#getReqXml()}).
 */
public class TrafficinfoReq extends Req {

	private String username;
	private String password;
	private String appid;
	/**
	 * The dates are plain text and are passed on in whatever form the caller sets.
	 */
	private String startdate;
	private String enddate;
	private int typeid;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}
}
