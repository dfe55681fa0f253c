/*
 * Pairs a phone number or email with the display name found for it in the contacts cache, plus an
 * appellation that starts equal to that name and can be changed with setAppellation. The class is
 * Serializable.
 */
package com.lenovo.ideafriend.mms.android.data;

import com.lenovo.ideafriend.utils.contactscache.ContactInfo;
import com.lenovo.ideafriend.utils.contactscache.ContactsInfoCache;

import java.io.Serializable;

public class AppellationModel implements Serializable {
    private String mNumber;
    private String mName;
    private String mAppellation;

    public AppellationModel(String number) {
        mNumber = number;
        // If the cache has no entry, the number itself becomes both the name and the starting
        // appellation.
        ContactInfo info = ContactsInfoCache.getContactInfoViaNumberOrEmail(number);
        if (info != null)
            mName = info.mDispName;
        else
            mName = mNumber;
        mAppellation = mName;
    }

    public String getNumber() {
        return mNumber;
    }

    public String getName() {
        return mName;
    }

    public String getAppellation() {
        return mAppellation;
    }

    public void setAppellation(String value) {
        mAppellation = value;
    }
}
