package com.lenovo.ideafriend.mms.lenovo.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lenovo.ideafriend.mms.lenovo.schedule.ScheduleDBHelper.ScheduleSms;

/**
 * One row of the older scheduled-SMS design (ComposeSchSmsActivity, AlarmReciverService): the
 * recipients, the body, the SIM and the repeat mode with its date and time fields, kept in the
 * schsms table of ScheduleDBHelper.
 */
public class ScheduledSms {
    /**
     * The getters below read by index, so this order is fixed; adding a column means renumbering
     * them.
     */
    private static final String[] PROJECTION = {
        ScheduleSms._ID, ScheduleSms.ADDRESS, ScheduleSms.BODY, ScheduleSms.CIRCLE,
        ScheduleSms.YEAR, ScheduleSms.MONTH, ScheduleSms.WEEK, ScheduleSms.DAY,
        ScheduleSms.HOUR, ScheduleSms.MINUTE, ScheduleSms.SIM
    };

    public long mId;
    public String mAddress;
    public String mBody;
    public int mCircleMode;
    public int mYear;
    public int mMonth;
    public int mWeek;
    public int mDay;
    public int mHour;
    public int mMinute;
    public int mSimId;

    /** The row with this id, or null when there is none. */
    public static ScheduledSms getScheduledSms(Context context, long schSmsId) {
        // A new helper is built on every call.
        Cursor c = new ScheduleDBHelper(context).query(PROJECTION, ScheduleSms._ID + "=?",
                new String[] { String.valueOf(schSmsId) }, null);
        // A null cursor is treated the same as a missing row.
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ScheduledSms sms = new ScheduledSms();
            sms.mId = c.getLong(0);
            sms.mAddress = c.getString(1);
            sms.mBody = c.getString(2);
            sms.mCircleMode = c.getInt(3);
            sms.mYear = c.getInt(4);
            sms.mMonth = c.getInt(5);
            sms.mWeek = c.getInt(6);
            sms.mDay = c.getInt(7);
            sms.mHour = c.getInt(8);
            sms.mMinute = c.getInt(9);
            sms.mSimId = c.getInt(10);
            return sms;
        } finally {
            c.close();
        }
    }

    /** Stores a new row; returns its id, or -1 when it could not be stored. */
    public static long creatNewScheduledSms(Context context, ContentValues values) {
        return new ScheduleDBHelper(context).insert(values);
    }

    /** Rewrites the row with this id; returns the number of rows changed. */
    public static int updateScheduledSms(Context context, ContentValues values, long schSmsId) {
        return new ScheduleDBHelper(context).update(values, schSmsId);
    }

    public long getSchSmsId() {
        return mId;
    }
}
