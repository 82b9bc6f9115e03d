/*
 * Counts of a sendsms_ab reply record, set by the parser from the success_count and fail_count
 * attributes; a count that is missing or not numeric stays 0.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to sendsms_ab.
 */
public class Sendsms_abResp extends Resp {

	private static final long serialVersionUID = 1L;

	private int success_count;
	private int fail_count;

	public int getSuccess_count() {
		return success_count;
	}

	public void setSuccess_count(int success_count) {
		this.success_count = success_count;
	}

	public int getFail_count() {
		return fail_count;
	}

	public void setFail_count(int fail_count) {
		this.fail_count = fail_count;
	}
}
