package com.zentalix.rock.gdtraffic.vo;

/**
 * 手机通讯录中的一个联系人（一个电话号码）。
 */
public class ContactBean {
	private long contactId;
	private String displayName;
	private String phoneNum;
	private long photoId;
	private String sortKey;

	public ContactBean(long contactId, String displayName, String phoneNum, long photoId, String sortKey) {
		this.contactId = contactId;
		this.displayName = displayName;
		this.phoneNum = phoneNum;
		this.photoId = photoId;
		this.sortKey = sortKey;
	}

	public long getContactId() {
		return contactId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public long getPhotoId() {
		return photoId;
	}

	public String getSortKey() {
		return sortKey;
	}
}
