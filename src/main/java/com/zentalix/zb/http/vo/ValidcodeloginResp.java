/*
 * Reply record with one password text, set by the parser from a password attribute of the record.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to validcodelogin.
 */
public class ValidcodeloginResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
