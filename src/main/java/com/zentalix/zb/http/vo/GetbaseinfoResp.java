/*
 * Stores the values of a getbaseinfo reply, several address and name strings and an int, each set
 * and read back verbatim with no parsing or validation.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to getbaseinfo.
 */
public class GetbaseinfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String mobileUrl;
	private String submitUrl;
	private String bopIp;
	private String phoneNumberUrl;
	private String applicationName;
	private String province;
	private String operators;
	private String appid;
	/**
	 * Kept as an int that stays 0 until setBopPort runs; no range check is made on the value
	 * stored.
	 */
	private int bopPort;

	public String getMobileUrl() {
		return mobileUrl;
	}

	public void setMobileUrl(String mobileUrl) {
		this.mobileUrl = mobileUrl;
	}

	public String getSubmitUrl() {
		return submitUrl;
	}

	public void setSubmitUrl(String submitUrl) {
		this.submitUrl = submitUrl;
	}

	public String getBopIp() {
		return bopIp;
	}

	public void setBopIp(String bopIp) {
		this.bopIp = bopIp;
	}

	public String getPhoneNumberUrl() {
		return phoneNumberUrl;
	}

	public void setPhoneNumberUrl(String phoneNumberUrl) {
		this.phoneNumberUrl = phoneNumberUrl;
	}

	public String getApplicationName() {
		return applicationName;
	}

	public void setApplicationName(String applicationName) {
		this.applicationName = applicationName;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getOperators() {
		return operators;
	}

	public void setOperators(String operators) {
		this.operators = operators;
	}

	/**
	 * appid and bopPort have setters but no getters, so code holding this class can store them but
	 * cannot read them back through it.
	 */
	public void setAppid(String appid) {
		this.appid = appid;
	}

	public void setBopPort(int bopPort) {
		this.bopPort = bopPort;
	}
}
