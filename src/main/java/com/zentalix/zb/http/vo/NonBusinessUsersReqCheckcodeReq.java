/*
 * Sends non_business_users_req_checkcode with one element, userNumber, spelt with the field's
 * mixed case.
 */
package com.zentalix.zb.http.vo;

/**
 * Request of the command non_business_users_req_checkcode: sent as its XML (see {@link Req#getReqXml()}).
 */
public class NonBusinessUsersReqCheckcodeReq extends Req {

	private String userNumber;

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}
}
