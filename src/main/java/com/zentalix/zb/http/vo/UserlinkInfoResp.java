/*
 * Cached record of a username and its mobiles text, also used as the recipient type of sendsms_ab.
 */
package com.zentalix.zb.http.vo;

/**
 * A record kept in the local cache tables.
 */
public class UserlinkInfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * transient: Java serialization skips it, so a restored record comes back unselected.
	 */
	private transient boolean select;
	private String username;
	private String mobiles;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setMobiles(String mobiles) {
		this.mobiles = mobiles;
	}

	/** Marks the contact as picked; kept out of the cache table and the request XML. */
	public void _setSelect(boolean select) {
		this.select = select;
	}
}
