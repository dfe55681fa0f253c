/*
 * Holds a small contact summary: a contact id, a raw contact id, a photo id, a name, a phone
 * number string, a checked flag and a lookup URI string. The three ids default to -1. The name and
 * the phone string default to empty, the URI defaults to null and the flag defaults to true.
 * createContactSimpleInfo copies an instance field by field.
 */
package com.lenovo.ideafriend.contacts.CombineContact.service;

public class ContactSimpleInfo {
	private long contactId = -1;
	private long rawContactId = -1;
	private long photoId = -1;
	private String name = "";
	private String allPhoneNumber = "";
	/**
	 * Starts true, so new instances, and copies made from null, report checked.
	 */
	private boolean isCheacked = true;
	private String lookUri = null;
	
	public void clear() {

	}
	
	/**
	 * Copies all seven fields through the getters into a new instance. Given null, it returns a
	 * fresh object with the default values. Strings are copied by reference, and since String is
	 * immutable, the two objects stay independent.
	 */
	public static ContactSimpleInfo createContactSimpleInfo(
			ContactSimpleInfo contactSimpleInfo) {
		ContactSimpleInfo sSimpleInfo = new ContactSimpleInfo();
		if(contactSimpleInfo != null) {
			sSimpleInfo.contactId = contactSimpleInfo.getContactId();
			sSimpleInfo.rawContactId = contactSimpleInfo.getRawContactId();
			sSimpleInfo.photoId = contactSimpleInfo.getPhotoId();
			sSimpleInfo.name = contactSimpleInfo.getName();
			sSimpleInfo.lookUri = contactSimpleInfo.getLoookupUri();
			sSimpleInfo.allPhoneNumber = contactSimpleInfo.getAllPhoneNumber();
			sSimpleInfo.isCheacked = contactSimpleInfo.getChecked();
		}
		
		return sSimpleInfo;
	}

	public void setChecked(boolean b) {
		isCheacked = b;
	}

	public boolean getChecked() {
		return isCheacked;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	public long getRawContactId() {
		return rawContactId;
	}

	public void setRawContactId(long rawContactId) {
		this.rawContactId = rawContactId;
	}

	public long getPhotoId() {
		return photoId;
	}

	public void setPhotoId(long photoId) {
		this.photoId = photoId;
	}

	/**
	 * Returns null until setLookupUri is called, unlike the name and phone string, which default
	 * to empty.
	 */
	public String getLoookupUri() {
		return lookUri;
	}

	public void setLookupUri(String uri) {
		lookUri = uri;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAllPhoneNumber() {
		return allPhoneNumber;
	}

	public void setAllPhoneNumber(String str) {
		allPhoneNumber = str;
	}

}
