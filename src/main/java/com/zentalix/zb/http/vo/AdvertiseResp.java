/*
 * Holds one advertisement: its sequence id and two URLs, one for the image and one for a related
 * link.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to advertise.
 */
public class AdvertiseResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * An int, so a record that was never given one reads 0.
	 */
	private int advertiseseqid;
	private String imageurl;
	private String relationurl;

	public int getAdvertiseseqid() {
		return advertiseseqid;
	}

	public void setAdvertiseseqid(int advertiseseqid) {
		this.advertiseseqid = advertiseseqid;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getRelationurl() {
		return relationurl;
	}

	public void setRelationurl(String relationurl) {
		this.relationurl = relationurl;
	}
}
