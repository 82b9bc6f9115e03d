/*
 * Holds one order entry from a checkorder reply: its title, location and reason. All are plain
 * strings that read null until set.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to checkorder.
 */
public class CheckorderResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String order_title;
	private String location;
	private String reason;

	public String getOrder_title() {
		return order_title;
	}

	public void setOrder_title(String order_title) {
		this.order_title = order_title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}
}
