/*
 * Builds one backup_ab request: the login, source type and client id, plus a list of contacts,
 * each with its own list of numbers. Contacts and numbers are nested static classes with setters
 * only, so the request is built up field by field.
 */
package com.zentalix.zb.http.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Request of the command backup_ab: backs up the phone's contacts.
 */
public class Backup_abReq extends Req {

	private String username;
	private String password;
	private String source_type;
	private String clientid;
	/**
	 * The caller's list is kept, not copied, so later changes to it show here.
	 */
	private List<LocalLinkInfo> mobiles;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSource_type(String source_type) {
		this.source_type = source_type;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public void setMobiles(List<LocalLinkInfo> mobiles) {
		this.mobiles = mobiles;
	}

	/**
	 * One contact with its numbers.
	 */
	public static class LocalLinkInfo {

		private String recordid;
		private String name;
		private String company;
		private String job;
		/**
		 * Created up front and has no setter. Numbers are added through
		 * getLocalLinkInfoNumbers().add(...), and that getter never returns null.
		 */
		private List<LocalLinkInfoNumber> localLinkInfoNumbers = new ArrayList<LocalLinkInfoNumber>();

		public void setRecordid(String recordid) {
			this.recordid = recordid;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setCompany(String company) {
			this.company = company;
		}

		public void setJob(String job) {
			this.job = job;
		}

		public List<LocalLinkInfoNumber> getLocalLinkInfoNumbers() {
			return localLinkInfoNumbers;
		}
	}

	/**
	 * One number of a contact.
	 */
	public static class LocalLinkInfoNumber {

		private String note;
		/**
		 * An int code; 0 until set.
		 */
		private int type;
		private String value;

		public void setNote(String note) {
			this.note = note;
		}

		public void setType(int type) {
			this.type = type;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}
}
