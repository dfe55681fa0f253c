/*
 * Holds one row of the custom contact list: an optional contact id and photo id (both -1 until
 * set), a display name with a flag telling whether it is a real name, and the row's phone numbers.
 */
package com.lenovo.ideafriend.awaymode;

import com.lenovo.ideafriend.contacts.HyphonManager;

import java.util.ArrayList;

public class CustomContactListItem {
	private long mContactId = -1;
	private long mPhotoId = -1;
	private String mName = null;
	private boolean mIsNameExist = false;
	/**
	 * getNumberList returns this list itself, so callers that change it change the item.
	 */
	private ArrayList<String>mNumberList = new ArrayList<String>();
	private boolean mIsSelected = false;
	
	public CustomContactListItem(){
		
	}
	
	public void setContactId(long contactId) {
		mContactId = contactId;
	}

	public void setPhotoId(long photoId) {
		mPhotoId = photoId;
	}
	
	public void setContactName(String name){
		mName = name;
	}
	
	public void setSelectedFlag(boolean isSelected){
		mIsSelected = isSelected;
	}
    
    public String getContactName(){
    	return mName;
    }

	public boolean isSelected() {
		return mIsSelected;
	}
	
	public void addNumber(String number){
		mNumberList.add(number);
	}
	
	public ArrayList<String> getNumberList(){
		return mNumberList;
	}

	/**
	 * Formats each number and joins them with newlines and no trailing one; three numbers give
	 * three lines separated by two newlines, and an empty list gives an empty string.
	 */
	public String getAllNumbers() {
		StringBuilder stringBuilder = new StringBuilder();
		int size = mNumberList.size();
		for(int i = 0; i < size; i++){
			String number = mNumberList.get(i);
			stringBuilder.append(HyphonManager.getInstance().formatNumber(number));
			if(i < (size - 1)){//not last one
				stringBuilder.append("\n");
			}
		}
		return stringBuilder.toString();
	}

	public long getContactId() {
		return mContactId;
	}

	public long getPhotoId() {
		return mPhotoId;
	}

	public void setNameExistFlag(boolean flag) {
		mIsNameExist = flag;
	}
	
	public boolean isNameExist(){
		return mIsNameExist;
	}

}
