/*
 * Holds one list row's reply text and its selected flag; both start unset, as null text and not
 * selected.
 */
package com.lenovo.ideafriend.awaymode;

public class SmsSelectorListItem {
	private String mSmsContent = null;
	private boolean mIsSelected = false;
	
	public void setSmsContent(String smsContent) {
        mSmsContent = smsContent;
    }
	
	public void setSelectedFlag(boolean isSelected) {
        mIsSelected = isSelected;
    }
	
	public String getSmsContent() {
        return mSmsContent;
    }
	
	public boolean isSelected() {
		return mIsSelected;
	}
}
