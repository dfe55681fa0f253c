package com.lenovo.ideafriend.contacts.group;

/**
 * One group of the group list, with its account and whether it is the first group of that
 * account (the list shows the account's header above it).
 */
public final class GroupListItem {
    private final String mAccountName;
    private final String mAccountType;
    private final String mDataSet;
    private final long mGroupId;
    private final String mTitle;
    /**
     * When true, the list puts the account's header above this group.
     */
    private final boolean mIsFirstGroupInAccount;
    private final int mMemberCount;
    private final int mGroupReadOnly;

    /**
     * All values are fixed here. A non-zero groupReadOnly marks the group read-only.
     */
    public GroupListItem(String accountName, String accountType, String dataSet, long groupId,
            String title, boolean isFirstGroupInAccount, int memberCount, int groupReadOnly,
            String notes) {
        mAccountName = accountName;
        mAccountType = accountType;
        mDataSet = dataSet;
        mGroupId = groupId;
        mTitle = title;
        mIsFirstGroupInAccount = isFirstGroupInAccount;
        mMemberCount = memberCount;
        mGroupReadOnly = groupReadOnly;
    }

    public String getAccountName() {
        return mAccountName;
    }

    public String getAccountType() {
        return mAccountType;
    }

    public String getDataSet() {
        return mDataSet;
    }

    public long getGroupId() {
        return mGroupId;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getMemberCount() {
        return mMemberCount;
    }

    public boolean isFirstGroupInAccount() {
        return mIsFirstGroupInAccount;
    }

    /** Whether the group can be renamed (the default groups cannot). */
    public boolean isReadOnly() {
        // Any non-zero stored value counts as read-only.
        return mGroupReadOnly != 0;
    }
}
