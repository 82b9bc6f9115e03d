/*
 * Holds one entry of the limitroadinfo reply, eight text fields and one int, each stored and
 * returned as given.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to limitroadinfo.
 */
public class LimitroadinfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String title;
	private String type;
	private String area;
	/**
	 * imageurl and newurl are plain strings; nothing here checks that they parse as URLs.
	 */
	private String imageurl;
	private String timearea;
	private String cartype;
	private String newurl;
	private String note;
	/**
	 * orderon is a primitive int, so an entry whose reply lacked it reads 0 rather than null.
	 */
	private int orderon;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getTimearea() {
		return timearea;
	}

	public void setTimearea(String timearea) {
		this.timearea = timearea;
	}

	public String getCartype() {
		return cartype;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	public String getNewurl() {
		return newurl;
	}

	public void setNewurl(String newurl) {
		this.newurl = newurl;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getOrderon() {
		return orderon;
	}

	public void setOrderon(int orderon) {
		this.orderon = orderon;
	}
}
