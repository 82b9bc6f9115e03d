/*
 * Holds the illegalorder reply: an error message, two order ids and a further string, each set and
 * returned as given.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to illegalorder.
 */
public class IllegalorderResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * errMessage is only stored here; this class does not act on it, so any handling of it falls
	 * to the caller.
	 */
	private String errMessage;
	private String cxy_orderId;
	private String netviom_orderId;
	private String submitwzfurl;

	public String getErrMessage() {
		return errMessage;
	}

	public void setErrMessage(String errMessage) {
		this.errMessage = errMessage;
	}

	public String getCxy_orderId() {
		return cxy_orderId;
	}

	public void setCxy_orderId(String cxy_orderId) {
		this.cxy_orderId = cxy_orderId;
	}

	public String getNetviom_orderId() {
		return netviom_orderId;
	}

	public void setNetviom_orderId(String netviom_orderId) {
		this.netviom_orderId = netviom_orderId;
	}

	public String getSubmitwzfurl() {
		return submitwzfurl;
	}

	public void setSubmitwzfurl(String submitwzfurl) {
		this.submitwzfurl = submitwzfurl;
	}
}
