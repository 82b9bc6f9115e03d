/*
 * One item of a trafficinfo reply, built by the parser for each record element and filled from
 * attributes named like its fields, case ignored.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to trafficinfo.
 */
public class TrafficinfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	/**
	 * Set from an int attribute; text that is not an integer leaves it 0, because the parser skips
	 * a setter whose value fails to convert.
	 */
	private int trafficinfoseqid;
	private String title;
	private String publishtime;
	private String publishman;
	/**
	 * Kept as one string exactly as received; nothing here splits it into single URLs.
	 */
	private String imageurls;
	private String type;
	private String note;

	public int getTrafficinfoseqid() {
		return trafficinfoseqid;
	}

	public void setTrafficinfoseqid(int trafficinfoseqid) {
		this.trafficinfoseqid = trafficinfoseqid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public void setPublishtime(String publishtime) {
		this.publishtime = publishtime;
	}

	public String getPublishman() {
		return publishman;
	}

	public void setPublishman(String publishman) {
		this.publishman = publishman;
	}

	public String getImageurls() {
		return imageurls;
	}

	public void setImageurls(String imageurls) {
		this.imageurls = imageurls;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
