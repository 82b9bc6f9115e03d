/*
 * Holds the city string from the reply, null until setCity stores one.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to imeilogin.
 */
public class ImeiloginResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String city;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
