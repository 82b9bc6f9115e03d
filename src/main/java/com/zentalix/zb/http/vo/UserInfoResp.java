/*
 * Reply record with a single int, isptz, set from the attribute of that name; it is 0 when the
 * attribute is absent.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to userinfo.
 */
public class UserInfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	private int isptz;

	public int getIsptz() {
		return isptz;
	}

	public void setIsptz(int isptz) {
		this.isptz = isptz;
	}
}
