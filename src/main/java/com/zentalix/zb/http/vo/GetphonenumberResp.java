/*
 * Holds the phone string returned by the reply; it is null until setPhone stores a value.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to getusernumber.
 */
public class GetphonenumberResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String phone;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
