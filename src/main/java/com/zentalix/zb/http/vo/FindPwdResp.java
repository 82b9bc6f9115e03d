/*
 * Holds the password returned by a findpwd reply; it is null until set.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to findpwd.
 */
public class FindPwdResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
