/*
 * Holds one server of the reply as an address string and an int port; the port reads 0 until set
 * and is not range-checked.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to mediaserverList.
 */
public class MediaServerlistResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String ipaddress;
	private int port;

	public String getIpaddress() {
		return ipaddress;
	}

	public void setIpaddress(String ipaddress) {
		this.ipaddress = ipaddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
