/*
 * Holds nine int values that locate an app's built-in settings: its id, name, URL, bop ip and
 * port, ice and submit URLs, operators and province. It is a plain bean with no checks. Every
 * field is 0 until its setter runs, so callers must fill it before reading.
 */
package com.zentalix.zb.defaulted.vo;

/**
 * The built-in base info of an app, as string resource ids.
 */
public class AppIdDefaulValue {
	/**
	 * Each value is an int id rather than the setting itself, so reading a setting still needs a
	 * lookup to get its text.
	 */
	private int default_app_id;
	private int default_app_name;
	private int default_app_url;
	/**
	 * The ip and the port are kept as two separate ids, not as one address.
	 */
	private int default_bop_ip;
	private int default_bop_port;
	private int default_ice_url;
	private int default_submit_url;
	private int default_app_operators;
	private int default_app_province;

	public int getDefault_app_id() {
		return default_app_id;
	}

	public void setDefault_app_id(int default_app_id) {
		this.default_app_id = default_app_id;
	}

	public int getDefault_app_name() {
		return default_app_name;
	}

	public void setDefault_app_name(int default_app_name) {
		this.default_app_name = default_app_name;
	}

	public int getDefault_app_url() {
		return default_app_url;
	}

	public void setDefault_app_url(int default_app_url) {
		this.default_app_url = default_app_url;
	}

	public int getDefault_bop_ip() {
		return default_bop_ip;
	}

	public void setDefault_bop_ip(int default_bop_ip) {
		this.default_bop_ip = default_bop_ip;
	}

	public int getDefault_bop_port() {
		return default_bop_port;
	}

	public void setDefault_bop_port(int default_bop_port) {
		this.default_bop_port = default_bop_port;
	}

	public void setDefault_ice_url(int default_ice_url) {
		this.default_ice_url = default_ice_url;
	}

	public int getDefault_submit_url() {
		return default_submit_url;
	}

	public void setDefault_submit_url(int default_submit_url) {
		this.default_submit_url = default_submit_url;
	}

	public int getDefault_app_operators() {
		return default_app_operators;
	}

	public void setDefault_app_operators(int default_app_operators) {
		this.default_app_operators = default_app_operators;
	}

	public int getDefault_app_province() {
		return default_app_province;
	}

	public void setDefault_app_province(int default_app_province) {
		this.default_app_province = default_app_province;
	}
}
