/*
 * Only usernumber is sent: getReqXml writes a usernumber element when it is set and an empty
 * request element when it is null.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command getuserpassword: sent as its XML (see {@link Req#getReqXml()}).
 */
public class GetmyinfoReq extends Req {

	private String usernumber;

	public void setUsernumber(String usernumber) {
		this.usernumber = usernumber;
	}
}
