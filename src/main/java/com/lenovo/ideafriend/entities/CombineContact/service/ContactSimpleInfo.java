/*
 * Per-contact summary used when choosing contacts to merge: raw contact, contact and photo ids,
 * name, a combined phone string and email, plus selection flags for photo and name and a checked
 * flag. Phone and email data ids are kept in collections created lazily: a data-id-to-number map,
 * an email id set, and sets of phone and email data ids marked for deletion. Each add method
 * creates its collection on first use, so until then the query methods report empty or false
 * instead of failing on null.
 */
package com.lenovo.ideafriend.entities.CombineContact.service;

import android.text.SpannableString;

import java.util.HashMap;
import java.util.HashSet;

public class ContactSimpleInfo {
  /**
   * -1 marks an id not yet assigned; photoId, nameDataId and mContactId use the same sentinel.
   */
  private long            rawContactId      = -1;
  private long            photoId           = -1;
  private String          name;
  private String          allPhoneNumber;
  private String          email; 
  private boolean         mIsSelPhoto       = false;
  /** person name selected */
  private boolean         mIsSelName        = false;
  /** dataId of person name. */
  private long            nameDataId        = -1;
  /** has deleted number. */
  private boolean         mHasDelPhoneNum   = false;
  /** deleted number dataId list*/
  private HashSet<Long> mDelPhoneNumDataIds;
  /**
   * Stays null until the first addDataId2PhoneNumItem call; the read methods treat null and empty
   * the same way.
   */
  private HashMap<Long, String> mDataId2PhoneNumMap = null;
  private HashSet<Long> mEmailDataIdSet = null;
  private HashSet<Long> mDelEmailDataIdSet = null;
  
  /**
   * Defaults to true, so a new summary starts out selected.
   */
  private boolean isCheacked = true;
  private long mContactId = -1;
  
  /**
   * Repeats the field defaults and also sets name and allPhoneNumber to empty strings so they are
   * never null at first; email stays null.
   */
  public ContactSimpleInfo() {
    rawContactId = -1;
    photoId = -1;
    mIsSelPhoto = false;
    mIsSelName = false;
    nameDataId = -1;
    mHasDelPhoneNum = false;
    mDataId2PhoneNumMap = null;
    mEmailDataIdSet = null;
    mDelEmailDataIdSet = null;
    isCheacked = true;
    mContactId = -1;
    name = "";
    allPhoneNumber = "";
  }
  
  public long getContactId() {
    return mContactId;
  }
  
  public void setContactId(long id) {
    mContactId = id;
  }
  
  /**
   * Empties whichever collections exist but keeps them allocated, and leaves ids, names and flags
   * as they were.
   */
  public void clear() {
    if (mDelPhoneNumDataIds != null) {
      mDelPhoneNumDataIds.clear();
    }
    if (mDataId2PhoneNumMap != null) {
      mDataId2PhoneNumMap.clear();
    }
    if (mEmailDataIdSet != null) {
      mEmailDataIdSet.clear();
    }
    if (mDelEmailDataIdSet != null) {
      mDelEmailDataIdSet.clear();
    }
  }
  
  public void setChecked(boolean checked) {
    isCheacked = checked;
  }
  
  public boolean getChecked() {
    return isCheacked;
  }
  /**
   * Returns null both when nothing was ever added and when the set is empty, so callers need only
   * a null check; a non-empty result is the live field, so changes to it change this object.
   */
  public HashSet<Long> getDelPhoneNumDataIds() {
    if (mDelPhoneNumDataIds == null) {
      return null;
    }
    return mDelPhoneNumDataIds.size()==0? null : mDelPhoneNumDataIds;
  }
  
  public HashSet<Long> getDelEmailDataIds() {
    if (mDelEmailDataIdSet == null) {
      return null;
    }
    return mDelEmailDataIdSet.size()==0? null : mDelEmailDataIdSet;
  }
  
  /**
   * The set is created on the first call, and adding an id already present leaves it unchanged.
   */
  public void addDelPhoneNumDataIds(Long delDataId) {
    if (mDelPhoneNumDataIds == null) {
      mDelPhoneNumDataIds = new HashSet<Long>();
    }
    mDelPhoneNumDataIds.add(delDataId);
  }
  
  /**
   * A second call with the same dataId replaces the number stored earlier.
   */
  public void addDataId2PhoneNumItem(long dataId, String phoneNum) {
    if (mDataId2PhoneNumMap == null) {
      mDataId2PhoneNumMap = new HashMap<Long, String>();
    }
    mDataId2PhoneNumMap.put(dataId, phoneNum);
  }
  
  /**
   * A null dataId gives false without a lookup.
   */
  public boolean hasDataId2PhoneNumMap(Long dataId) {
    if (mDataId2PhoneNumMap == null || dataId == null) {
      return false;
    }
    return mDataId2PhoneNumMap.containsKey(dataId);
  }
  
  public boolean dataId2PhoneNumMapIsEmpty() {
    if (mDataId2PhoneNumMap == null || mDataId2PhoneNumMap.size() == 0) {
      return true;
    }
    return false;
  }
  
  public void addDelEmailDataIds(Long delDataId) {
    if (mDelEmailDataIdSet == null) {
      mDelEmailDataIdSet = new HashSet<Long>();
    }
    mDelEmailDataIdSet.add(delDataId);
  }
  
  public boolean hasEmailDataIdSet(Long dataId) {
    if (mEmailDataIdSet == null || dataId == null) {
      return false;
    }
    return mEmailDataIdSet.contains(dataId);
  }
  
  public boolean emailDataIdSetIsEmpty() {
    if (mEmailDataIdSet == null || mEmailDataIdSet.size() == 0) {
      return true;
    }
    return false;
  }
  
  public void addEmailDataIdItem(Long dataId) {
    if (mEmailDataIdSet == null) {
      mEmailDataIdSet = new HashSet<Long>();
    }
    mEmailDataIdSet.add(dataId);
  }
  
  /**
   * Unlike clear, this also resets the deleted-number flag and discards the set, so
   * getDelPhoneNumDataIds returns null until a new id is added.
   */
  public void clearDelPhoneNumList(){
    mHasDelPhoneNum = false;
    if (mDelPhoneNumDataIds != null) {
      mDelPhoneNumDataIds.clear();
      mDelPhoneNumDataIds = null;
    }
  }
  
  public boolean getHasDelPhoneNum() {
    return mHasDelPhoneNum;
  }
  
  public SpannableString getPhoneNumberInclueDel(){
    return null;
  }
  
  public boolean getIsSelPhoto() {
    return mIsSelPhoto;
  }
  public void setIsSelPhoto(boolean isSelPhoto) {
    this.mIsSelPhoto = isSelPhoto;
  }
  
  public boolean getIsSelName() {
    return mIsSelName;
  }
  public void setIsSelName(boolean isSelName) {
    this.mIsSelName = isSelName;
  }
  
  public long getNameId() {
    return nameDataId;
  }
  /**
   * The boxed Long is unboxed on assignment, so passing null throws NullPointerException.
   */
  public void setNameId(Long nameId) {
    this.nameDataId = nameId;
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

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getAllPhoneNumber() {
    return allPhoneNumber;
  }

  public void setAllPhoneNumber(String allPhoneNumber) {
    this.allPhoneNumber = allPhoneNumber;
  }

  public String getEmail() {
    return email;
  }

  public void setEmail(String email) {
    this.email = email;
  }

  @Override
  public String toString() {
    return "ContactSimpleInfo [rawContactId=" + rawContactId + ", photoId=" + photoId + ", name=" + name + ", allPhoneNumber=" + allPhoneNumber + "email=" + email + "]";
  }
  
  private class StringPosition {
    public int start;
    public int end;
    
    public StringPosition(int start, int end) {
      this.start = start;
      this.end = end;
    }
  }
}
