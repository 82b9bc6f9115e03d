/*
 * Holds one license's details as plain strings: name, car type, update date, point and status.
 * Even the date and the point are kept as the text given, so any parsing or comparison is left to
 * whoever reads the record.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to aj_licenseinfo.
 */
public class Aj_licenseinfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String licenseName;
	private String licenseCarType;
	/**
	 * Kept as a String, unlike CalltaxiinfoResp's updatetime, which is a Date.
	 */
	private String updateLicenseDate;
	private String point;
	private String licenseStatus;

	public String getLicenseName() {
		return licenseName;
	}

	public void setLicenseName(String licenseName) {
		this.licenseName = licenseName;
	}

	public String getLicenseCarType() {
		return licenseCarType;
	}

	public void setLicenseCarType(String licenseCarType) {
		this.licenseCarType = licenseCarType;
	}

	public String getUpdateLicenseDate() {
		return updateLicenseDate;
	}

	public void setUpdateLicenseDate(String updateLicenseDate) {
		this.updateLicenseDate = updateLicenseDate;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getLicenseStatus() {
		return licenseStatus;
	}

	public void setLicenseStatus(String licenseStatus) {
		this.licenseStatus = licenseStatus;
	}
}
