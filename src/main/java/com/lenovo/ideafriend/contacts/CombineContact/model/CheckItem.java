/*
 * Holds one selectable contact entry: a raw contact id; phone, name, email and address strings; a
 * mimetype string; and view-side state such as a checked flag, photo id, position counters, a
 * click listener and an adapter holder. Only six of these fields cross a Parcel: the id and the
 * five strings, which writeToParcel and createFromParcel handle in the same order. Every other
 * field on the receiving side falls back to its initializer.
 */
package com.lenovo.ideafriend.contacts.CombineContact.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.lenovo.ideafriend.contacts.CombineContact.CombineSelectListAdapter;

import java.util.HashMap;

public class CheckItem implements Parcelable{

    private long rawContactID;
    private String phoneNumber;
    private String userName;

    private String email;
    private String address;
    
    private boolean mHasDelPhoneNum = false;
    private HashMap<Long, String> fieldId2PhoneNumber = new HashMap<Long, String>();

    /**
     * Starts true, so both a new item and an unparceled item are checked until
     * setIsCheacked(false) is called.
     */
    private boolean isChecked = true;

    private String mimetype_identity;
    /**
     * Starts at -1. Because it is public, callers can set it directly or through
     * setContactPhotoId. It is not parceled.
     */
    public long mContactPhotoId = -1;
    
    private boolean mIsSelPhoto = false;
    
    private boolean mIsSelName = false;
    
    
    /**
     * mCurIndex and mCount both start at -1 and are never written to a Parcel.
     */
    public int mCurIndex = -1;
    
    public int mCount = -1;
    
    public boolean mAutoMerge = false;
    
    /**
     * The listener and the holder are view-layer objects. They are not parceled, so they are null
     * after createFromParcel.
     */
    public View.OnClickListener mChecklistener = null;
    
    public CombineSelectListAdapter.GroupChildInfoHolder mGroupChildInfoHolder = null;
    
    public boolean mIsUnShowDivider = false;
    public boolean firstItem = false;
    private boolean isFinish = false;

	public void setIsCheacked(boolean isChecked){
		this.isChecked = isChecked;
	}
	
	public void setContactPhotoId(long image){
		this.mContactPhotoId = image;
	}

    /**
     * Sets rawContactID, the first value that writeToParcel writes.
     */
    public void setCheckItemId(long checkItemId){
        this.rawContactID = checkItemId;
    }
    public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

    public static final Parcelable.Creator<CheckItem> CREATOR = new Parcelable.Creator<CheckItem>() {

		@Override
		public CheckItem createFromParcel(Parcel source) {
			CheckItem checkItem = new CheckItem();
			// The reads must mirror writeToParcel exactly: the long id, then the phone number,
			// user name, email, address and mimetype string. If the order differed, each string
			// would land in the wrong field.
			checkItem.rawContactID = source.readLong();
			checkItem.phoneNumber = source.readString();
			checkItem.userName = source.readString();
			checkItem.email = source.readString();
			checkItem.address = source.readString();
			checkItem.mimetype_identity = source.readString();
			return checkItem;
		}

		@Override
		public CheckItem[] newArray(int size) {
			return new CheckItem[size];
		}
	};
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(rawContactID);
		dest.writeString(phoneNumber);
		dest.writeString(userName);
		dest.writeString(email);
		dest.writeString(address);
		dest.writeString(mimetype_identity);
	}
	


	
}
