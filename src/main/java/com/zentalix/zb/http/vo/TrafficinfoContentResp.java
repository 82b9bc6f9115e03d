/*
 * Reply record holding one content text, set by the parser from a content attribute of the record
 * element.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to trafficinfocontent.
 */
public class TrafficinfoContentResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
