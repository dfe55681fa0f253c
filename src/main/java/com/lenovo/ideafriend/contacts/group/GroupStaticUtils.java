package com.lenovo.ideafriend.contacts.group;

/**
 * The kinds of automatic groups (the "kind" extra of AutoGroupListActivity and the
 * "auto_group_kind" extra of GroupDetailActivity).
 */
public class GroupStaticUtils {
    /** Contacts grouped by the company they work for. */
    public static final String AUTO_GROUP_COMPANY = "company";
    /** Contacts grouped by the city of their address. */
    public static final String AUTO_GROUP_CITY = "city";
    /** Contacts grouped by the place their phone number belongs to. */
    public static final String AUTO_GROUP_CITYLOCATION = "citylocation";
    /** Contacts grouped by the group messages sent to them. */
    public static final String AUTO_GROUP_MESSAGE = "message";

    private static GroupStaticUtils sInstance;

    /**
     * Created on first use. Synchronized, so concurrent callers get the same instance.
     */
    public static synchronized GroupStaticUtils getInstance() {
        if (sInstance == null) {
            sInstance = new GroupStaticUtils();
        }
        return sInstance;
    }
}
