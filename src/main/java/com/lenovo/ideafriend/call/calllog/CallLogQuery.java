package com.lenovo.ideafriend.call.calllog;

import android.net.Uri;
import android.provider.CallLog.Calls;

/**
 * The call log queries: the columns read from the calls table and from the device's call log view
 * joined with the contacts' data ("callsjoindataview"), and their indexes.
 */
public final class CallLogQuery {
    /**
     * Holds constants only.
     */
    private CallLogQuery() {
    }

    /** The calls joined with the contact data of their number (one row a call, newest first). */
    public static final Uri CALLS_JOIN_DATAVIEW_URI = Uri.parse("content://call_log/callsjoindataview");

    /**
     * Calls table columns, as read by the detail pane (date to vtcall), then the row id (index 8,
     * which the delete code reads), is_read and the IP prefix.
     */
    public static final String[] CALL_LOG_PROJECTION = new String[] {
        Calls.DATE,
        Calls.DURATION,
        Calls.NUMBER,
        Calls.TYPE,
        Calls.COUNTRY_ISO,
        Calls.GEOCODED_LOCATION,
        "simid",
        "vtcall",
        Calls._ID,
        Calls.IS_READ,
        "ip_prefix",
    };

    /** Columns of callsjoindataview. The list cursor adds the group's call count after them. */
    public static final String[] PROJECTION_CALLS_JOIN_DATAVIEW = new String[] {
        Calls._ID,
        Calls.NUMBER,
        Calls.DATE,
        Calls.DURATION,
        Calls.TYPE,
        Calls.COUNTRY_ISO,
        Calls.GEOCODED_LOCATION,
        "simid",
        "vtcall",
        Calls.IS_READ,
        "ip_prefix",
        "contact_id",
        "display_name",
        "data2",    // Phone.TYPE of the matched number
        "data3",    // Phone.LABEL
        "lookup",
        "photo_id",
        "photo_uri",
        "indicate_phone_or_sim_contact",
        "sort_key",
        Calls.NEW,
        Calls.VOICEMAIL_URI,
        "raw_contact_id",
    };

    /**
     * Indexes into PROJECTION_CALLS_JOIN_DATAVIEW; they follow its order, so adding or moving a
     * column there means renumbering these.
     */
    public static final int ID = 0;
    public static final int NUMBER = 1;
    public static final int DATE = 2;
    public static final int DURATION = 3;
    public static final int CALL_TYPE = 4;
    public static final int COUNTRY_ISO = 5;
    public static final int GEOCODED_LOCATION = 6;
    public static final int SIM_ID = 7;
    public static final int VTCALL = 8;
    public static final int IS_READ = 9;
    public static final int IP_PREFIX = 10;
    public static final int CONTACT_ID = 11;
    public static final int CACHED_NAME = 12;
    public static final int CACHED_NUMBER_TYPE = 13;
    public static final int CACHED_NUMBER_LABEL = 14;
    public static final int LOOKUP_KEY = 15;
    public static final int PHOTO_ID = 16;
    public static final int PHOTO_URI = 17;
    public static final int INDICATE_PHONE_SIM = 18;
    public static final int SORT_KEY = 19;
    public static final int NEW = 20;
    public static final int VOICEMAIL_URI = 21;
    /**
     * RAW_CONTACT_ID is the last of the 23 projection columns (0 to 22), so CALLS_COUNT is 23:
     * groupCalls appends the count right after them.
     */
    public static final int RAW_CONTACT_ID = 22;
    /** In the list cursor: how many calls the row stands for. */
    public static final int CALLS_COUNT = 23;

    /** Column indexes of CALL_LOG_PROJECTION. */
    public static final int CALL_LOG_DATE = 0;
    /**
     * These follow the order of CALL_LOG_PROJECTION; moving a column there breaks them.
     */
    public static final int CALL_LOG_DURATION = 1;
    public static final int CALL_LOG_NUMBER = 2;
    public static final int CALL_LOG_TYPE = 3;
    /**
     * Calls._ID sits at position 8, after the eight detail columns.
     */
    public static final int CALL_LOG_ID = 8;

    /** The calls, voicemails included. */
    public static Uri getCallLogUri() {
        return Calls.CONTENT_URI_WITH_VOICEMAIL;
    }
}
