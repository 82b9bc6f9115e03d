/*
 * Holds resubmit as a string, not a boolean; it is null until setResubmit runs.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to checkorder.
 */
public class OrderstatusResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String resubmit;

	public String getResubmit() {
		return resubmit;
	}

	public void setResubmit(String resubmit) {
		this.resubmit = resubmit;
	}
}
