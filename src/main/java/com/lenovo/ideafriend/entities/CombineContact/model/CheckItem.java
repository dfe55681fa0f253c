/*
 * Holds one contact's entry in a merge-selection list: its raw contact id, display strings, photo,
 * and selection state, plus public fields that callers fill in for position, layout and click
 * handling. Parcelling keeps only the id, phone number, user name, email, address and mimetype
 * identity. Every other field returns to its default after a parcel round trip, so checked, photo,
 * name-selection and adapter state must be set again on the receiving side.
 */
package com.lenovo.ideafriend.entities.CombineContact.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.view.View;

import com.lenovo.ideafriend.entities.CombineContact.CombineSelectListAdapter;

import java.util.HashMap;

public class CheckItem implements Parcelable {
    private long rawContactID;
    private String phoneNumber;
    private String userName;
    /**
     * Set only together with allPhoneNumberInclueDel, through setPhoneNumDelAndFlag.
     */
    private boolean mHasDelPhoneNum = false;
    private SpannableString allPhoneNumberInclueDel;
    private String email;
    private String address;
    private byte[] image;
    private String mimetype_identity;
    private HashMap<Long, String> fieldId2PhoneNumber = new HashMap<>();
    public boolean isExist;
    /**
     * Items start checked. A parcelled copy also comes back checked, because this flag is not
     * written.
     */
    private boolean isChecked = true;
    private boolean mIsSelPhoto = false;
    private boolean mIsSelName = false;
    /**
     * -1 means no photo id has been assigned yet.
     */
    public long mContactPhotoId = -1;
    /**
     * Both values stay -1 until a caller assigns them.
     */
    public int mCurIndex = -1;
    public int mCount = -1;
    public boolean mAutoMerge = false;
    public View.OnClickListener mChecklistener = null;
    public CombineSelectListAdapter.GroupChildInfoHolder mGroupChildInfoHolder = null;
    public boolean mIsUnShowDivider = false;
    private boolean isFinish = false;

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    /**
     * Reads one long and then five strings in exactly the order writeToParcel writes them.
     * Changing either side alone shifts every later field.
     */
    public static final Creator<CheckItem> CREATOR = new Creator<CheckItem>() {

        @Override
        public CheckItem[] newArray(int size) {
            return new CheckItem[size];
        }

        @Override
        public CheckItem createFromParcel(Parcel source) {
            CheckItem checkItem = new CheckItem();
            checkItem.rawContactID = source.readLong();
            checkItem.phoneNumber = source.readString();
            checkItem.userName = source.readString();
            checkItem.email = source.readString();
            checkItem.address = source.readString();
            checkItem.mimetype_identity = source.readString();
            return checkItem;
        }
    };

    /**
     * Sets the deleted-number flag and its styled number text in one call, so callers update the
     * two together.
     */
    public void setPhoneNumDelAndFlag(boolean n, SpannableString s) {
        mHasDelPhoneNum = n;
        allPhoneNumberInclueDel = s;
    }

    public boolean getHasDelPhoneNum() {
        return mHasDelPhoneNum;
    }

    public SpannableString getPhoneNumberInclueDel() {
        return allPhoneNumberInclueDel;
    }

    public boolean getIsSelPhoto() {
        return mIsSelPhoto;
    }

    public void setIsSelPhoto(boolean n) {
        mIsSelPhoto = n;
    }

    public boolean getIsSelName() {
        return mIsSelName;
    }

    public void setIsSelName(boolean n) {
        mIsSelName = n;
    }

    /**
     * Reports isChecked, which defaults to true.
     */
    public boolean getIsCheacked() {
        return isChecked;
    }

    public void setIsCheacked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getEmail() {
        return email;
    }

    public void setEmal(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public long getContactPhotoId() {
        return mContactPhotoId;
    }

    public void setContactPhotoId(long image) {
        this.mContactPhotoId = image;
    }


    public String getMimetype_identity() {
        return mimetype_identity;
    }

    public void setMimetype_identity(String mimetype_identity) {
        this.mimetype_identity = mimetype_identity;
    }

    /**
     * The check-item id is the raw contact id, and setCheckItemId writes the same field.
     */
    public long getCheckItemId() {
        return rawContactID;
    }

    public void setCheckItemId(long checkItemId) {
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

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Writes six values. The image, photo id, selection flags, finish flag, public adapter fields
     * and the id-to-number map are not written.
     */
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
