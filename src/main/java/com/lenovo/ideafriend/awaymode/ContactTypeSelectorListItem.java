/*
 * Holds one row of the contact-type selector: its display text, the contact type it stands for and
 * whether it is the selected choice; the activity fills it and the adapter reads and toggles it.
 */
package com.lenovo.ideafriend.awaymode;

public class ContactTypeSelectorListItem {
    private String mContent = null;
    /**
     * -1 until setContactType is called; the activity sets it to the item's index in
     * DEFAULT_CONTACT_TYPE_LIST.
     */
    private int mContactType = -1;
    private boolean mIsSelected = false;
    
    public void setContent(String text){
        mContent  = text;
    }
    
    public void setSelectedFlag(boolean flag){
        mIsSelected = flag;
    }
    
    public String getContent(){
        return mContent;
    }
    
    public boolean isSelected(){
        return mIsSelected;
    }
    
    public void setContactType(int type) {
        mContactType = type;
    }
     
    public int getContactType() {
        return mContactType;
    }
}
