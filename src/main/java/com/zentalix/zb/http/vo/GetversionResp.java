/*
 * Holds the version string as received, null until setVersion runs; it is not parsed or compared
 * here.
 */
package com.zentalix.zb.http.vo;

/**
 * The reply to getversion: the newest version of the client the server offers.
 */
public class GetversionResp extends Resp {
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
