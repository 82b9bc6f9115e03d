/*
 * Holds the error message of one cancelorder reply; it is null when none was set.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to cancelorder.
 */
public class CancelorderResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String errorMsg;

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
