/*
 * Holds one contact's cached details, filled field by field by ContactsInfoCache lookups. Default
 * values mark fields that no data row has set yet.
 */
package com.lenovo.ideafriend.utils.contactscache;

import java.util.ArrayList;

public class ContactInfo {
	
	/**
	 * Stays -1 when a provider query finds no data rows for the contact, so -1 marks an empty
	 * result.
	 */
	public long mId = -1;
	public String mLookupKey, mDispName, mNamePinyin, mPhotoUri;
	public ArrayList<String> mNumbers = new ArrayList<String>();
	public String mPrimaryNumber;
	public ArrayList<String> mEmails = new ArrayList<String>();
	public String mPrimaryEmail;
	/**
	 * Zero means no photo row has been seen; the query code treats a nonzero value as an earlier
	 * photo row.
	 */
	public long mPhotoId = 0;
	public int mIndicate = -3;
	public ArrayList<Long> mGroupsId = new ArrayList<Long>();
	public ArrayList<AccountInfo> mAccountInfos = new ArrayList<AccountInfo>();
    public String mYPSourceId = null;
    public String mYPSystemId = null;
	@Override
	public String toString() {
		return "id:" + mId + ",lookupKey:" + mLookupKey + ",name:" + mDispName + ",numbers:" + mNumbers.toString()
		+ ",emails:" + mEmails.toString() + ",photoId:" + mPhotoId + ",indicate:" + mIndicate + ",mGroupsId:" + mGroupsId + ",mAccountInfos:" + mAccountInfos.toString();
	}
	
}
