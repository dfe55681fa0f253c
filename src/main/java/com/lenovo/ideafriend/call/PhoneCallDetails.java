package com.lenovo.ideafriend.call;

import android.net.Uri;

/**
 * The details of a phone call (or of a group of calls of one number) shown in the call log, the
 * dialer search results and the call detail screens.
 */
public class PhoneCallDetails {
    /** The number of the call. */
    public final CharSequence number;
    /** The number, formatted for display. */
    public final CharSequence formattedNumber;
    /** The country of the number, for formatting it. */
    public final String countryIso;
    /** The city or country of the number, if known. */
    public final String geocode;
    /** One of Calls.INCOMING_TYPE, OUTGOING_TYPE, MISSED_TYPE... */
    public final int callType;
    /** Start of the call, in milliseconds since the epoch. */
    public final long date;
    /** Length of the call, in seconds. */
    public final long duration;
    /** The contact's name, or "" when the number is not a contact's. */
    public final CharSequence name;
    /** The type of the number (Phone.TYPE), 0 when unknown. */
    public final int numberType;
    /** The custom label of the number. */
    public final CharSequence numberLabel;
    /** The contact's lookup URI, or null. */
    public final Uri contactUri;
    /** The contact's photo, or null. */
    public final Uri photoUri;
    /** The SIM the call went through. */
    public final int simId;
    /** 1 for a video call. */
    public final int vtCall;
    /** How many calls the row stands for. */
    public final int callCount;
    /** The IP dialing prefix the call was made with, or null. */
    public final String ipPrefix;
    /** Dialer search: the contact's pinyin, and the matched offsets in the number and the name. */
    public final String pinYin;
    /**
     * Null when the details were built without dialer search data.
     */
    public final String dataOffsets;
    public final String nameOffsets;
    /** Whether the details come from a dialer search result. */
    public final boolean isDialerSearch;
    /** The contact's id, 0 when none. */
    public long contact_id;

    /** A call from a number that is no contact's. */
    public PhoneCallDetails(CharSequence number, CharSequence formattedNumber, String countryIso,
            String geocode, int callType, long date, long duration, int simId, int vtCall,
            int callCount, String ipPrefix, String pinYin, String dataOffsets, String nameOffsets,
            boolean isDialerSearch) {
        // name is "" rather than null, so callers can test it with TextUtils.isEmpty. numberType
        // is 0, and there is no label, contact URI or photo URI.
        this(number, formattedNumber, countryIso, geocode, callType, date, duration, "", 0, "",
                null, null, simId, vtCall, callCount, ipPrefix, pinYin, dataOffsets, nameOffsets,
                isDialerSearch);
    }

    /** A call with the contact's data, outside dialer search. */
    public PhoneCallDetails(CharSequence number, CharSequence formattedNumber, String countryIso,
            String geocode, int callType, long date, long duration, CharSequence name,
            int numberType, CharSequence numberLabel, Uri contactUri, Uri photoUri, int simId,
            int vtCall, int callCount, String ipPrefix) {
        // No search data: pinYin and both offsets are null and isDialerSearch is false, so the row
        // shows no highlight.
        this(number, formattedNumber, countryIso, geocode, callType, date, duration, name,
                numberType, numberLabel, contactUri, photoUri, simId, vtCall, callCount, ipPrefix,
                null, null, null, false);
    }

    /**
     * Stores every argument as given, with nothing copied or checked, so CharSequences passed in
     * stay shared. contact_id is left 0 by every constructor and must be set afterwards.
     */
    public PhoneCallDetails(CharSequence number, CharSequence formattedNumber, String countryIso,
            String geocode, int callType, long date, long duration, CharSequence name,
            int numberType, CharSequence numberLabel, Uri contactUri, Uri photoUri, int simId,
            int vtCall, int callCount, String ipPrefix, String pinYin, String dataOffsets,
            String nameOffsets, boolean isDialerSearch) {
        this.number = number;
        this.formattedNumber = formattedNumber;
        this.countryIso = countryIso;
        this.geocode = geocode;
        this.callType = callType;
        this.date = date;
        this.duration = duration;
        this.name = name;
        this.numberType = numberType;
        this.numberLabel = numberLabel;
        this.contactUri = contactUri;
        this.photoUri = photoUri;
        this.simId = simId;
        this.vtCall = vtCall;
        this.callCount = callCount;
        this.ipPrefix = ipPrefix;
        this.pinYin = pinYin;
        this.dataOffsets = dataOffsets;
        this.nameOffsets = nameOffsets;
        this.isDialerSearch = isDialerSearch;
    }
}
