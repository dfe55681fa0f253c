package com.lenovo.ideafriend.call.calllog;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.lenovo.ideafriend.call.dialpad.DialerSearchQuery;

/**
 * What the call log and the dialer search know of a row: the call (or the newest call of a group)
 * and the contact of its number. A ContactInfo from ContactInfoHelper.lookupNumber carries only the
 * contact's part; there type is the number's Phone.TYPE.
 */
public class ContactInfo {
    /** The contact's lookup URI, or null when the number is no contact's. */
    public Uri lookupUri;
    /** A temporary contact URI for a number that is no contact's (built once, on first bind). */
    public String calllog_lookup;
    public String name;
    /** The call type for a call row; the number type for a looked-up contact. */
    public int type;
    /** The number's type (Phone.TYPE). */
    public int nNumberTypeId;
    public String label;
    public String number;
    public String formattedNumber;
    public long photoId;
    public Uri photoUri;
    public long contacts_id;

    /** The call: its id, start, length, SIM, video flag, read flag and IP prefix. */
    public long callogId;
    /**
     * Calls.DATE, in milliseconds since the epoch.
     */
    public long date;
    public long duration;
    /**
     * From the simid column; getSelectionOuter treats -2 as an internet call.
     */
    public int simId;
    public int vtCall;
    public int isRead;
    public String ipPrefix;
    public String countryIso;
    public String geocode;

    /** The SIM a SIM contact is stored on (indicate_phone_or_sim_contact), 0 for a phone contact. */
    public int contactSimId;
    /** How many calls the row stands for. */
    public int count = 1;
    /** The row's position in its list. */
    public int position;

    /** Dialer search: the contact's pinyin and the matched offsets in the number and the name. */
    public boolean isDialerSearch;
    public String pinYin;
    public String dataOffsets;
    public String nameOffsets;
    /** Dialer search with no digits typed: the row is a frequent contact, callogId its contact id. */
    public boolean isFrequentContacts;

    /** Yellow page ids, for a number found in the yellow pages. */
    public String mYPSourceId;
    public String mYPSystemId;

    /** A row of the call log list (CallLogQuery.PROJECTION_CALLS_JOIN_DATAVIEW, plus the count). */
    public static ContactInfo fromCursor(Cursor c) {
        ContactInfo info = new ContactInfo();
        // The indexes are CallLogQuery's, so the cursor must have PROJECTION_CALLS_JOIN_DATAVIEW's
        // columns in that order.
        info.callogId = c.getLong(CallLogQuery.ID);
        info.number = c.getString(CallLogQuery.NUMBER);
        info.date = c.getLong(CallLogQuery.DATE);
        info.duration = c.getLong(CallLogQuery.DURATION);
        info.type = c.getInt(CallLogQuery.CALL_TYPE);
        info.countryIso = c.getString(CallLogQuery.COUNTRY_ISO);
        info.geocode = c.getString(CallLogQuery.GEOCODED_LOCATION);
        info.simId = c.getInt(CallLogQuery.SIM_ID);
        info.vtCall = c.getInt(CallLogQuery.VTCALL);
        info.isRead = c.getInt(CallLogQuery.IS_READ);
        info.ipPrefix = c.getString(CallLogQuery.IP_PREFIX);
        info.contacts_id = c.getLong(CallLogQuery.CONTACT_ID);
        info.name = c.getString(CallLogQuery.CACHED_NAME);
        // The number type goes to nNumberTypeId, since type holds the call type here.
        info.nNumberTypeId = c.getInt(CallLogQuery.CACHED_NUMBER_TYPE);
        info.label = c.getString(CallLogQuery.CACHED_NUMBER_LABEL);
        String lookupKey = c.getString(CallLogQuery.LOOKUP_KEY);
        // A lookup URI needs both a contact id above zero and a lookup key; otherwise lookupUri
        // stays null and the row counts as no contact's.
        if (info.contacts_id > 0 && lookupKey != null) {
            info.lookupUri = Contacts.getLookupUri(info.contacts_id, lookupKey);
        }
        info.photoId = c.getLong(CallLogQuery.PHOTO_ID);
        String photoUri = c.getString(CallLogQuery.PHOTO_URI);
        info.photoUri = photoUri == null ? null : Uri.parse(photoUri);
        info.contactSimId = c.getInt(CallLogQuery.INDICATE_PHONE_SIM);
        info.pinYin = c.getString(CallLogQuery.SORT_KEY);
        // the raw view has no count column: one call
        info.count = c.getColumnCount() > CallLogQuery.CALLS_COUNT ? c.getInt(CallLogQuery.CALLS_COUNT) : 1;
        info.formattedNumber = formatNumber(info.number, info.countryIso);
        // The cursor position, which is also the row's place in the list.
        info.position = c.getPosition();
        return info;
    }

    /** A row of the dialer search results (DialerSearchQuery's columns). */
    public static ContactInfo fromDialerSearchCursor(Cursor c) {
        ContactInfo info = new ContactInfo();
        info.isDialerSearch = true;
        // The indexes are DialerSearchQuery's; countryIso, label and ipPrefix stay null for these
        // rows.
        info.contacts_id = c.getLong(DialerSearchQuery.CONTACT_ID_INDEX);
        info.date = c.getLong(DialerSearchQuery.CALL_LOG_DATE_INDEX);
        info.callogId = c.getLong(DialerSearchQuery.CALL_LOG_ID_INDEX);
        info.type = c.getInt(DialerSearchQuery.CALL_TYPE_INDEX);
        info.geocode = c.getString(DialerSearchQuery.CALL_GEOCODED_LOCATION_INDEX);
        info.simId = c.getInt(DialerSearchQuery.SIM_ID_INDEX);
        info.vtCall = c.getInt(DialerSearchQuery.VTCALL);
        info.contactSimId = c.getInt(DialerSearchQuery.INDICATE_PHONE_SIM_INDEX);
        info.photoId = c.getLong(DialerSearchQuery.PHOTO_ID_INDEX);
        info.nNumberTypeId = c.getInt(DialerSearchQuery.SEARCH_PHONE_TYPE_INDEX);
        info.name = c.getString(DialerSearchQuery.NAME_INDEX);
        info.number = c.getString(DialerSearchQuery.SEARCH_PHONE_NUMBER_INDEX);
        String lookupKey = c.getString(DialerSearchQuery.CONTACT_NAME_LOOKUP_INDEX);
        if (info.contacts_id > 0 && lookupKey != null) {
            info.lookupUri = Contacts.getLookupUri(info.contacts_id, lookupKey);
        }
        info.dataOffsets = c.getString(DialerSearchQuery.DS_MATCHED_DATA_OFFSETS);
        info.nameOffsets = c.getString(DialerSearchQuery.DS_MATCHED_NAME_OFFSETS);
        info.pinYin = c.getString(DialerSearchQuery.CONTACT_PINYIN_INDEX);
        // Search numbers are shown as stored, with no formatting.
        info.formattedNumber = info.number;
        // A search row always counts as read and as one call.
        info.isRead = 1;
        info.count = 1;
        info.position = c.getPosition();
        return info;
    }

    private static String formatNumber(String number, String countryIso) {
        // A null or empty number is returned as given.
        if (TextUtils.isEmpty(number)) {
            return number;
        }
        // Without a country ISO no formatting is tried, and a null from formatNumber keeps the raw
        // number; e.g. "6505550100" with "US" becomes "(650) 555-0100".
        String formatted = TextUtils.isEmpty(countryIso) ? null
                : PhoneNumberUtils.formatNumber(number, null, countryIso);
        return formatted != null ? formatted : number;
    }
}
