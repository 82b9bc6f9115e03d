/*
 * Holds one gas-station entry of the getgasstation reply, several text fields plus a coordinate
 * pair, each stored by its setter and returned as given.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to getgasstation.
 */
public class GetgasstationResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String name;
	private String title;
	private String area;
	private String address;
	private String description;
	private String phone;
	private String company;
	/**
	 * latitude and longitude are doubles that default to 0.0, so an entry whose coordinates were
	 * never set reports the point 0.0, 0.0 rather than a missing value; nothing checks their
	 * ranges.
	 */
	private double latitude;
	private double longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
