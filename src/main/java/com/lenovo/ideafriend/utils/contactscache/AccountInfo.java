/*
 * Plain holder for one account's name, type and data set, as read from a raw contact row.
 */
package com.lenovo.ideafriend.utils.contactscache;

public class AccountInfo {
    public AccountInfo(String name, String type, String dataset)
    {
        mName = name;
        mType = type;
        mDataSet = dataset;
    }

    public String mName;
    public String mType;
    public String mDataSet;
}
