/*
 * Holds one parking-lot entry of the getparkinglot reply, a name, a type and text details plus a
 * latitude and longitude pair, all stored as set.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to getparkinglot.
 */
public class GetparkinglotResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String name;
	private String type;
	private String address;
	private String description;
	private String area;
	private String phone;
	/**
	 * Both coordinates are primitive doubles, so they read 0.0 when the reply gave none; callers
	 * cannot tell an absent coordinate from zero through these getters.
	 */
	private double latitude;
	private double longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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
