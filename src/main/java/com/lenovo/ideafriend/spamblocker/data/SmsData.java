/*
 * Holds one blocked-message row read from a history cursor, plus the sender's contact name, and
 * exposes each field through lowercase getters and setters. createFromCursor fills only the
 * columns the cursor actually has. The protocol, subject, service centre and error code are set
 * only through their setters.
 */
package com.lenovo.ideafriend.spamblocker.data;

import android.content.Context;
import android.database.Cursor;

import com.lenovo.ideafriend.spamblocker.SpamBlockerSuperHelper;

/**
 * One blocked SMS (or MMS notification, mms type not 0): the fields of a row of the blocked SMS
 * history.
 */
public class SmsData {

    private String mNumber;
    /**
     * Boxed, so a cursor without a date_received column leaves it null rather than 0, and
     * getdatereceived can return null.
     */
    private Long mDateReceived;
    private long mDateSent;
    private int mProtocol;
    private int mReadStatus;
    private String mSubject;
    private String mServiceCenter;
    private int mErrorCode;
    private String mBody;
    /**
     * Starts at -1 and stays -1 when the cursor has no sub_id column.
     */
    private int mSubId = -1;
    private int mMmsType;
    private String mName;

    /**
     * Reads the row the cursor is on (the columns the cursor has); the name is looked up in the
     * contacts.
     */
    public static SmsData createFromCursor(Cursor cursor, Context context) {
        SmsData data = new SmsData();
        // getColumnIndex answers -1 for a missing column, so each field below is read only when
        // its column is present. Otherwise the field keeps its default: null for the strings and
        // the received date, 0 for the ints and the sent date, and -1 for the sub id.
        int index = cursor.getColumnIndex("number");
        if (index >= 0) {
            data.mNumber = cursor.getString(index);
        }
        index = cursor.getColumnIndex("date_received");
        if (index >= 0) {
            data.mDateReceived = cursor.getLong(index);
        }
        index = cursor.getColumnIndex("date_sent");
        if (index >= 0) {
            data.mDateSent = cursor.getLong(index);
        }
        index = cursor.getColumnIndex("body");
        if (index >= 0) {
            data.mBody = cursor.getString(index);
        }
        index = cursor.getColumnIndex("read");
        if (index >= 0) {
            data.mReadStatus = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("sub_id");
        if (index >= 0) {
            data.mSubId = cursor.getInt(index);
        }
        index = cursor.getColumnIndex("mms_type");
        if (index >= 0) {
            data.mMmsType = cursor.getInt(index);
        }
        // Runs after the number column is read, so a cursor with no number column passes a null
        // number to the lookup.
        data.mName = SpamBlockerSuperHelper.queryContactNameByNumber(context, data.mNumber);
        return data;
    }

    public String getName() {
        return mName;
    }

    /**
     * Stays 0 when the cursor has no mms_type column.
     */
    public int getmmstype() {
        return mMmsType;
    }

    public void setnumber(String number) {
        mNumber = number;
    }

    public String getnumber() {
        return mNumber;
    }

    public void setdatereceived(Long date) {
        mDateReceived = date;
    }

    public Long getdatereceived() {
        return mDateReceived;
    }

    public void setdatesent(long date) {
        mDateSent = date;
    }

    public long getdatesent() {
        return mDateSent;
    }

    public void setprotocol(int protocol) {
        mProtocol = protocol;
    }

    public int getprotocol() {
        return mProtocol;
    }

    public void setreadstatus(int read) {
        mReadStatus = read;
    }

    public int getreadstatus() {
        return mReadStatus;
    }

    public void setsubject(String subject) {
        mSubject = subject;
    }

    public String getsubject() {
        return mSubject;
    }

    public void setservicecenter(String serviceCenter) {
        mServiceCenter = serviceCenter;
    }

    public String getservicecenter() {
        return mServiceCenter;
    }

    public void seterrorcode(int errorCode) {
        mErrorCode = errorCode;
    }

    public int geterrorcode() {
        return mErrorCode;
    }

    public void setbody(String body) {
        mBody = body;
    }

    public String getbody() {
        return mBody;
    }

    public void setsubid(int subId) {
        mSubId = subId;
    }

    public int getsubid() {
        return mSubId;
    }
}
