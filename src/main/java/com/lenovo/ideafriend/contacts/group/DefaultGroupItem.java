package com.lenovo.ideafriend.contacts.group;

/**
 * Whether a group with a default group's name exists, and its id (-1 when it does not).
 */
public class DefaultGroupItem {
    /**
     * Both values are set once, in the constructor.
     */
    private final long mGrpId;
    private final boolean mIsNameExist;

    public DefaultGroupItem(long grpId, boolean isNameExist) {
        mGrpId = grpId;
        mIsNameExist = isNameExist;
    }

    public long getGrpId() {
        return mGrpId;
    }

    public boolean isNameExist() {
        return mIsNameExist;
    }
}
