/*
 * Holds the two order id strings cxy_orderid and nvm_orderid as set, spelt with a lower-case id,
 * unlike cxy_orderId in IllegalorderResp.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to checkorder.
 */
public class OrderidinfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String cxy_orderid;
	private String nvm_orderid;

	public String getCxy_orderid() {
		return cxy_orderid;
	}

	public void setCxy_orderid(String cxy_orderid) {
		this.cxy_orderid = cxy_orderid;
	}

	public String getNvm_orderid() {
		return nvm_orderid;
	}

	public void setNvm_orderid(String nvm_orderid) {
		this.nvm_orderid = nvm_orderid;
	}
}
