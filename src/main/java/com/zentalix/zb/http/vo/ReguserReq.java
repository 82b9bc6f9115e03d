/*
 * Sends reguser with seven registration values, each written by getReqXml as its own element when
 * not null; sex is a string, not an enum.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command reguser: sent as its XML (see {@link Req#getReqXml()}).
 */
public class ReguserReq extends Req {

	private String account;
	private String password;
	private String checkcode;
	private String city;
	private String sex;
	private String email;
	/**
	 * Declared last, so it follows the other fields in the XML as far as getDeclaredFields returns
	 * declaration order, which the platform does not promise.
	 */
	private String username;

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCheckcode(String checkcode) {
		this.checkcode = checkcode;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
