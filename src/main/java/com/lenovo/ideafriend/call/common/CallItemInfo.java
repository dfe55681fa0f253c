package com.lenovo.ideafriend.call.common;

/**
 * The number and name of a call list row, kept as the tag of the row's "more" button.
 */
public class CallItemInfo {
    public String mNumber;
    public String mName;

    /**
     * Either value may be null; nothing here checks them.
     */
    public CallItemInfo(String number, String name) {
        mNumber = number;
        mName = name;
    }
}
