/*
 * Holds one entry of the findproductlist reply as a mutable bean: each value is stored by its
 * setter and returned unchanged by its getter, with no checks or conversion.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to findproductlist.
 */
public class FindproductlistResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String city;
	private String code;
	private String name;
	private String smscontent;
	private String spnumber;
	private String openkey;
	/**
	 * An int, so it reads 0 until setStatus is called; a reply that omits it cannot be told apart
	 * from one that sends 0.
	 */
	private int status;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSmscontent() {
		return smscontent;
	}

	public void setSmscontent(String smscontent) {
		this.smscontent = smscontent;
	}

	public String getSpnumber() {
		return spnumber;
	}

	public void setSpnumber(String spnumber) {
		this.spnumber = spnumber;
	}

	public String getOpenkey() {
		return openkey;
	}

	public void setOpenkey(String openkey) {
		this.openkey = openkey;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
