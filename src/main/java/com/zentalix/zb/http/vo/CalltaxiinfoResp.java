/*
 * Holds one taxi company entry: its name, phone, complaint line, update time, hot count and a
 * note.
 */
package com.zentalix.zb.http.vo;

import java.util.Date;

/**
 * A record of the reply to calltaxiinfo.
 */
public class CalltaxiinfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String companyname;
	private String phone;
	private String bringcomplaintstel;
	/**
	 * A mutable Date kept by reference. The setter stores the caller's object and the getter
	 * returns it, so changing it through either one changes this record.
	 */
	private Date updatetime;
	private String hotcount;
	private String note;

	public String getCompanyname() {
		return companyname;
	}

	public void setCompanyname(String companyname) {
		this.companyname = companyname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getBringcomplaintstel() {
		return bringcomplaintstel;
	}

	public void setBringcomplaintstel(String bringcomplaintstel) {
		this.bringcomplaintstel = bringcomplaintstel;
	}

	public Date getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(Date updatetime) {
		this.updatetime = updatetime;
	}

	public String getHotcount() {
		return hotcount;
	}

	public void setHotcount(String hotcount) {
		this.hotcount = hotcount;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
