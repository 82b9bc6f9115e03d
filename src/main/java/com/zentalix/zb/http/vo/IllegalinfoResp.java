/*
 * Holds one record of the illegalinfo reply as a flat bean of sixteen strings and four ints. Every
 * value is stored by its setter and returned unchanged; nothing here converts the text fields,
 * relates one field to another or checks that the reply filled them in.
 */
package com.zentalix.zb.http.vo;

/**
 * A record of the reply to illegalinfo.
 */
public class IllegalinfoResp extends Resp {

	private static final long serialVersionUID = 1L;

	private String record;
	/**
	 * time is kept as raw text with no date parsing, so any ordering or arithmetic on it must
	 * parse it first.
	 */
	private String time;
	private String location;
	private String reason;
	private String department;
	private String code;
	private String archive;
	private String telephone;
	private String excutelocation;
	private String excutedepartment;
	private String category;
	private String punishmentaccording;
	private String illegalentry;
	/**
	 * poundage and netviom_poundage are strings here, while PricedetailResp keeps fields of the
	 * same names as ints, so moving a value between the two classes needs an explicit parse such
	 * as Integer.parseInt, which throws on empty or non-numeric text.
	 */
	private String poundage;
	/**
	 * canProcess is a String, not a boolean, and is returned exactly as set.
	 */
	private String canProcess;
	private String netviom_poundage;
	/**
	 * fine, status, degree and latefine are primitive ints: each is 0 until its setter runs, so a
	 * record whose reply left one out looks the same as one that sent 0.
	 */
	private int fine;
	private int status;
	private int degree;
	private int latefine;

	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getArchive() {
		return archive;
	}

	public void setArchive(String archive) {
		this.archive = archive;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getExcutelocation() {
		return excutelocation;
	}

	public void setExcutelocation(String excutelocation) {
		this.excutelocation = excutelocation;
	}

	public String getExcutedepartment() {
		return excutedepartment;
	}

	public void setExcutedepartment(String excutedepartment) {
		this.excutedepartment = excutedepartment;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPunishmentaccording() {
		return punishmentaccording;
	}

	public void setPunishmentaccording(String punishmentaccording) {
		this.punishmentaccording = punishmentaccording;
	}

	public String getIllegalentry() {
		return illegalentry;
	}

	public void setIllegalentry(String illegalentry) {
		this.illegalentry = illegalentry;
	}

	public String getPoundage() {
		return poundage;
	}

	public void setPoundage(String poundage) {
		this.poundage = poundage;
	}

	public String getCanProcess() {
		return canProcess;
	}

	public void setCanProcess(String canProcess) {
		this.canProcess = canProcess;
	}

	public String getNetviom_poundage() {
		return netviom_poundage;
	}

	public void setNetviom_poundage(String netviom_poundage) {
		this.netviom_poundage = netviom_poundage;
	}

	public int getFine() {
		return fine;
	}

	public void setFine(int fine) {
		this.fine = fine;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getDegree() {
		return degree;
	}

	public void setDegree(int degree) {
		this.degree = degree;
	}

	public int getLatefine() {
		return latefine;
	}

	public void setLatefine(int latefine) {
		this.latefine = latefine;
	}
}
